// Stand-in for CoreProgress's ProgressUIListener: told when writing starts, as bytes go out, and
// when all is written (here on the writing thread).
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    /** Writing starts; totalBytes is the body's length. */
    public void onUIProgressStart(long totalBytes) {
    }

    /** Bytes went out: percent is numBytes / totalBytes, speed in bytes per second. */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    /** All is written. */
    public void onUIProgressFinish() {
    }
}
