/*
 * Takes the hash id produced for an uploaded video and hands it, with the runnable's suggested
 * name, to MediaDownloader.cacheImage. It then sends a file message for it as mp4 with the
 * runnable's size and chains a VideoUploadJsonCallback that carries this callback forward.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class VideoUrlCallback implements Callback2 {
    final com.pelratia.bisphoneplus.messaging.VideoUploadRunnable runnable;

    VideoUrlCallback(final com.pelratia.bisphoneplus.messaging.VideoUploadRunnable uploadRunnable) {
        runnable = uploadRunnable;
    }

    @Override
    public final
    void onResult(final Object result) {
        // The result must be a String; any other type fails this cast.
        final String hashId = (String) result;

        MediaDownloader.cacheImage(hashId, runnable.suggestedName, 3, runnable.sendTask.useCache);

        MessageSender.sendFileMessage(runnable.suggestedName, hashId, runnable.size, "mp4",
                3, runnable.sendTask.useCache, new com.pelratia.bisphoneplus.messaging.VideoUploadJsonCallback(this));
    }
}
