/*
 * Wraps OkHttp request and response bodies so that every chunk passing through updates a
 * TransferListener with a percentage, a running count and a total. A request body is wrapped in a
 * counting sink that the original body writes into. A response body is wrapped in a counting
 * source that callers read from. Both use percent, which returns 0 when the total is unknown or
 * zero.
 */
package net.transfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

import tls.TransferListener;

/**
 * 给请求体/响应体加上进度回调:上传进度走onBytesReceived,下载进度走onBytesSent(与各命令的实现一致)
 */
public class TransferBodies {

    private static int percent(long done, long total) {
        return total > 0 ? (int) (done * 100 / total) : 0;
    }

    public static long contentLength(Response response) {
        return response.body().contentLength();
    }

    public static RequestBody wrapRequestBody(final RequestBody body, final TransferListener listener, boolean noCallCache) {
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
                // The total is read once per writeTo; a body of unknown size reports -1, so every
                // percentage is 0.
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long sent;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // The count is added only after the forward returns, so a write that
                        // throws is never counted.
                        super.write(source, byteCount);
                        sent += byteCount;
                        listener.onBytesReceived(percent(sent, total), sent, total);
                    }
                });
                body.writeTo(counting);
                // flush pushes the last buffered bytes through the counting sink; without it, the
                // final data and its callback could stay in the buffer.
                counting.flush();
            }
        };
    }

    public static ResponseBody wrapResponseBody(Response response, final TransferListener listener, boolean noCallCache,
                                                final long length, final long offset) {
        final ResponseBody body = response.body();
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            // Counting starts at offset, so a resumed download reports progress against the whole
            // file: with offset 1000 and length 3000, reading 500 bytes reports 1500 of 4000,
            // which is 37 percent.
            long received = offset;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // read returns -1 at end of stream, so the listener hears only about bytes that
                // were actually read.
                if (read > 0) {
                    received += read;
                    listener.onBytesSent(percent(received, offset + length), received, offset + length);
                }
                return read;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // Reports length, the remaining size passed in, not offset plus length.
                return length;
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }
}
