package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.data.board.Callback2;

/**
 * Receives the uploaded URL and caches the local file under it. It then calls uploadMedia with
 * extension mp4 and 3.
 */
final class VideoUploadCallback implements Callback2 {
    final UploadStep step;

    VideoUploadCallback(UploadStep step) {
        this.step = step;
    }

    @Override
    public final void onResult(Object arg) {
        // arg must be the URL String. cacheImage runs before uploadMedia, and both use the same
        // path.
        String url = (String) arg;
        MediaDownloader.cacheImage(url, step.path, 3, step.start.compressed);
        MessageSender2.uploadMedia(step.path, url, step.name, "mp4", 3, step.key,
                step.start.compressed, new VideoUploadListener(VideoUploadCallback.this));
    }
}
