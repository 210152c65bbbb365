package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.data.board.Callback2;

/**
 * Receives the compressed file and caches it under the upload name. It then uploads it with
 * extension mp4 and 3.
 */
final class VideoCacheCallback implements Callback2 {
    final UploadRunnable step;

    VideoCacheCallback(UploadRunnable step) {
        this.step = step;
    }

    @Override
    public final void onResult(Object arg) {
        // arg must be the compressed file's path. cacheImage runs before the upload, and both use
        // the same upload name.
        String url = (String) arg;
        MediaDownloader.cacheImage(url, step.fileName, 3, step.outer.compress);
        MessageSender2.sendFileMessage(step.fileName, url, step.fileSize, "mp4", 3, step.cryptoKey,
                step.outer.compress, new VideoUploadListener(VideoCacheCallback.this));
    }
}
