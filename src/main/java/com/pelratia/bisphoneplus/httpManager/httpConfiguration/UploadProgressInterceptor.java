/*
 * Reports upload progress by intercepting each OkHttp call and swapping its body for a wrapper.
 * The wrapper passes content type and length through from the original body, but sends its bytes
 * through a counting sink. Each chunk written adds to a running total, and that total goes to the
 * listener with the full length.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps every request body so that writes report the bytes sent so far to the listener.
 */
public class UploadProgressInterceptor implements Interceptor {
    private UploadProgressListener progressListener;

    public UploadProgressInterceptor(UploadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests without a body, such as GET, pass through untouched because there are no bytes
        // to count.
        if (request.body() == null)
            return chain.proceed(request);
        return chain.proceed(request.newBuilder()
                .method(request.method(), new UploadProgressRequestBody(request.body(), progressListener))
                .build());
    }

    private static class UploadProgressRequestBody extends RequestBody {
        private final RequestBody requestBody;
        private final UploadProgressListener progressListener;

        UploadProgressRequestBody(RequestBody requestBody, UploadProgressListener progressListener) {
            this.requestBody = requestBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return requestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return requestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The length is read once before writing; if the body reports -1 for an unknown
            // length, the listener receives -1 as the total on every update.
            final long contentLength = contentLength();
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                long bytesWritten = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Bytes are counted only after the write returns, so a failing write reports
                    // nothing; chunks of 8192 and 1808 bytes report 8192, then 10000.
                    bytesWritten += byteCount;
                    progressListener.update(bytesWritten, contentLength);
                }
            });
            requestBody.writeTo(countingSink);
            // The wrapping sink buffers, so without this flush the last bytes could stay unwritten
            // and unreported.
            countingSink.flush();
        }
    }

    public interface UploadProgressListener {
        void update(long bytesWritten, long contentLength);
    }
}
