/*
 * OkHttp interceptor that wraps each response body so reading it reports progress to a listener.
 * intercept leaves the request unchanged and swaps in a body that forwards type and length to the
 * original and counts bytes as the caller reads. The start offset from a Content-Range header is
 * added to both counts, so a resumed download reports progress against the whole file. Progress is
 * only reported while the body is being read.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadProgressInterceptor implements Interceptor {
    private DownloadProgressListener progressListener;
    int requestType;
    /**
     * Passed to each wrapped body and returned as the first argument of every update.
     */
    String key;

    public DownloadProgressInterceptor(DownloadProgressListener progressListener, int requestType) {
        this.progressListener = progressListener;
        this.requestType = requestType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        // The body is wrapped after proceed, so the count measures what the caller reads from the
        // network response.
        Response response = chain.proceed(request);
        return response.newBuilder()
                .body(new DownloadProgressResponseBody(response.body(), response.headers(), progressListener, key))
                .build();
    }

    private static class DownloadProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final DownloadProgressListener progressListener;
        /**
         * Stays 0 when Content-Range is missing or does not parse.
         */
        private long firstOfRange = 0;
        private String key;
        private BufferedSource bufferedSource;

        public DownloadProgressResponseBody(ResponseBody responseBody, Headers headers, DownloadProgressListener progressListener, String key) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
            this.key = key;


            // The offset is the text between "bytes " and the first hyphen. For example, "bytes
            // 500-999/2000" gives 500.
            String rangeHeaderValue = headers.get("Content-Range");
            if (rangeHeaderValue != null && rangeHeaderValue.contains("bytes ") && rangeHeaderValue.contains("-")) {
                int start = rangeHeaderValue.indexOf("bytes ") + 6;
                int end = rangeHeaderValue.indexOf("-");
                try {
                    firstOfRange = Long.parseLong(rangeHeaderValue.substring(start, end));
                } catch (NumberFormatException ignore) {

                }
            }

        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and reused, so every read goes through the same counting source and
            // buffer instead of rewrapping the stream and restarting the counts.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;
                // Total at the last update; each update measures only the bytes read since then.
                long totalBytesReadAndNotified = 0L;


                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Notifies once the unreported bytes exceed 1/360 of the body length. For a
                    // 3,600,000-byte body that is every 10,000 bytes, about 360 updates. An
                    // unknown length of -1 makes the ratio negative, so no update is sent before
                    // the end of the stream.
                    if (progressListener != null && (bytesRead == -1 || ((double) ((totalBytesRead - totalBytesReadAndNotified)) / responseBody.contentLength()) > 0.00277777777777777777777777777778)) {
                        // Resets the window, so the next update waits for another 1/360 of the
                        // body.
                        totalBytesReadAndNotified = totalBytesRead;
                        // Adding firstOfRange makes a resumed download report overall progress.
                        // The end-of-stream read always sends an update with done=true.
                        progressListener.update(key, totalBytesRead + firstOfRange, contentLength() + firstOfRange, bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }

    public interface DownloadProgressListener {
        void update(String key, long bytesRead, long contentLength, boolean done);
    }


}
