/*
 * Starts the upload step of a video message prepared by PrepareVideoTask. The task's settings and
 * compress flag decide which upload call and callback are used. It carries the name, size, key,
 * body and MsgInfo that those callbacks need for the final send.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;

import core.comn.type.MsgBody;
import core.conv.type.MsgInfo;

/*package*/ final class UploadRunnable implements Runnable {

    /*package*/ final PrepareVideoTask outer;
    /*package*/ final String fileName;
    /*package*/ final long fileSize;
    /*package*/ final String cryptoKey;
    /*package*/ final MsgBody body;
    /*package*/ final MsgInfo info;
    /*package*/ final boolean hasPreset;
    /*package*/ final long localId;
    /*package*/ final long seqId;

    /*package*/ UploadRunnable(PrepareVideoTask outer, String fileName, long fileSize, String cryptoKey,
                               MsgBody body, MsgInfo info, boolean hasPreset, long localId, long seqId) {
        this.outer = outer;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.cryptoKey = cryptoKey;
        this.body = body;
        this.info = info;
        this.hasPreset = hasPreset;
        this.localId = localId;
        this.seqId = seqId;
    }

    @Override
    public void run() {
        // Transcode settings take priority over the compress flag: the video is compressed under
        // fileName and VideoCacheCallback takes over.
        if (outer.settings != null) {
            // compress and upload video
            MediaDownloader.compressVideo(Main.appContext, outer.source, fileName,
                    outer.settings, new VideoCacheCallback(this));
        } else if (outer.compress) {
            // upload video
            MessageSender2.sendFileMessage(fileName, outer.source, fileSize, "mp4", 3,
                    cryptoKey, outer.compress, new VideoJsonCallback(this));
        } else {
            // upload video
            MessageSender2.sendFileMessage(fileName, outer.source, fileSize, "mp4", 3,
                    cryptoKey, outer.compress, new VideoJsonFallbackCallback(this));
        }
    }
}
