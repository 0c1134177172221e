// Stand-in for CoreProgress's ProgressHelper: wraps an OkHttp RequestBody and tells a listener about
// the bytes really written through it.
package io.github.lizhangqu.coreprogress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressHelper {

    public static RequestBody withProgress(final RequestBody body, final ProgressUIListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final long start = System.nanoTime();
                // Calls the listener on the thread writing the body, whereas the library delivers
                // ProgressUIListener calls on the main thread.
                listener.onUIProgressStart(total);
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        float seconds = Math.max(System.nanoTime() - start, 1) / 1e9f;
                        listener.onUIProgressChanged(written, total, (float) written / total, written / seconds);
                    }
                });
                body.writeTo(counting);
                counting.flush();
                listener.onUIProgressFinish();
            }
        };
    }
}
