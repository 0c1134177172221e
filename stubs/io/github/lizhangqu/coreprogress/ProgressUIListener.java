// Stand-in for the upload-progress helper's listener (obfuscated as a.b.a.a.f): told when writing
// starts, as bytes go out, and when all is written.
package a.b.a.a;

public abstract class f {

    /** Writing starts; total is the body's length. */
    public void a(long total) {
    }

    /** Bytes went out: fraction is written / total, speed in bytes per second. */
    public void a(long written, long total, float fraction, float speed) {
    }

    /** All is written. */
    public void a() {
    }
}
