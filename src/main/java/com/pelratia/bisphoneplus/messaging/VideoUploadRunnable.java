/*
 * Runs the upload stage of a video send. It holds the prepared body, MsgInfo, name, size and id
 * that the later callbacks need to publish or undo the message. With transcode settings the file
 * is compressed first, and a VideoUrlCallback receives the result. Otherwise the file is sent
 * directly as mp4 with the computed size.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;

import core.bord.type.MsgInfo;
import core.comn.type.MsgBody;

/**
 * A {@link Runnable} that starts the upload of the video file.
 */
final class VideoUploadRunnable implements Runnable {
    final VideoSendTask sendTask;
    final String suggestedName;
    /**
     * The byte length computed by VideoSendTask: either the file length or the transcode estimate
     * times 1000.
     */
    final long size;
    final MsgBody body;
    final MsgInfo msgInfo;
    final boolean editing;
    final long messageId;

    VideoUploadRunnable(VideoSendTask sendTask, String suggestedName, long size,
                  MsgBody body, MsgInfo msgInfo, boolean editing, long messageId) {
        this.sendTask = sendTask;
        this.suggestedName = suggestedName;
        this.size = size;
        this.body = body;
        this.msgInfo = msgInfo;
        this.editing = editing;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        final VideoUploadRunnable theRunnable = this;
        if (sendTask.settings != null) {
            MediaDownloader.compressVideo(Main.appContext, sendTask.filePath, suggestedName, sendTask.settings, new VideoUrlCallback(theRunnable));
        } else {
            // useCache picks the callback: VideoUploadFallbackCallback when caching, VideoUploadCallback
            // otherwise.
            if (sendTask.useCache)
                MessageSender.sendFileMessage(suggestedName, sendTask.filePath, size, "mp4",
                        3, sendTask.useCache, new VideoUploadFallbackCallback(theRunnable));
            else
                MessageSender.sendFileMessage(suggestedName, sendTask.filePath, size, "mp4",
                        3, sendTask.useCache, new VideoUploadCallback(theRunnable));
        }
    }
}
