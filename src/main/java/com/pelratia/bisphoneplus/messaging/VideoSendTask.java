/*
 * Starts sending a video message to a board. call() picks an id (the existing one when editing,
 * otherwise a temporary one) and a file name, builds the MsgInfo, and records the id on the
 * board's subscriber. An already uploaded video is published at once. Otherwise the file is cached
 * or queued for transcoding, and the message is stored as UPLOADING without publishing. A
 * VideoUploadRunnable, which compresses or uploads the file, is handed to storeAndPublish.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.util.FileUtils;

import android.bisphone.com.transcoderlib.core.TranscodeSettings;

import core.bord.func.PublishMsg;
import core.bord.type.Msg;
import core.bord.type.MsgInfo;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.ReplyInfo;
import core.comn.type.VideoMsg;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@link Callable} that prepares a video file for transfer and sends it
 * to the board server.
 */
final class VideoSendTask implements Callable<Void> {
    final MessageSender sender;
    /**
     * A non-null existingId sets the editing flag and is reused as the message id.
     */
    final Long existingId;
    final boolean alreadyUploaded;
    final String filePath;
    final long boardId;
    final long timestamp;
    final long appScopeId;
    final float width;
    final float height;
    final String caption;
    final float size;
    final float duration;
    final ReplyInfo replyInfo;
    final TranscodeSettings settings;
    final boolean useCache;

    VideoSendTask(MessageSender sender, Long existingId, boolean alreadyUploaded,
                  String filePath, long boardId, long timestamp, long appScopeId,
                  float width, float height, String caption, float size, float duration,
                  ReplyInfo replyInfo, TranscodeSettings settings, final boolean useCache) {
        this.sender = sender;
        this.existingId = existingId;
        this.alreadyUploaded = alreadyUploaded;
        this.filePath = filePath;
        this.boardId = boardId;
        this.timestamp = timestamp;
        this.appScopeId = appScopeId;
        this.width = width;
        this.height = height;
        this.caption = caption;
        this.size = size;
        this.duration = duration;
        this.replyInfo = replyInfo;
        this.settings = settings;
        this.useCache = useCache;
    }

    @Override
    public final Void call() throws Exception {
        // The default file name is the current timestamp. Only an edit of a file not yet uploaded
        // takes the last path part instead; for example, /sdcard/v/clip.mp4 gives clip.mp4.
        String suggestedName = MessageSender.currentTimestamp();

        boolean editing = existingId != null;
        long messageId = existingId != null ? existingId : sender.nextTempId();
        if (existingId != null)
            suggestedName = !alreadyUploaded && filePath.contains("/")
                    ? filePath.substring(filePath.lastIndexOf("/") + 1)
                    : suggestedName;

        MsgInfo msgInfo = new MsgInfo(boardId,
                UserAccount.getInstance().myContact.userId,
                timestamp, messageId, MsgType.VIDEO, appScopeId,
                null, null);

        SubscriberInfo subscriber = BoardManager.getInstance().getBoard(boardId);
        if (subscriber != null)
            subscriber.memberIds.add(messageId);

        if (alreadyUploaded) {
            // When already uploaded, filePath fills the OID slot of the VideoMsg.
            VideoMsg videoMsg = new VideoMsg(width, height, filePath, caption,
                    size, duration);

            MsgBody body = new MsgBody(replyInfo, null, null,
                    null, videoMsg, null, null,
                    null, null, null, null, null);
            byte[] encodedBody = MsgBody.ADAPTER.encode(body);
            PublishMsg publishMsg = new PublishMsg(boardId, new Msg(msgInfo,
                    okio.ByteString.of(encodedBody), null), editing);
            MessageSender.storeAndPublish(sender, publishMsg, caption, MsgType.VIDEO, ChatMessage.Status.SENDING, editing,
                    false, MessageSender.canPublishNow(boardId), null);

            // Posts the same NamedLong event as VideoPublishTask, here pairing filePath with the
            // sequence.
            if (sender.userIid == msgInfo.BID)
                EventBus.getDefault().post(new NamedLong(filePath, msgInfo.seq));
            return null;
        }

        // Without transcode settings, the file is cached under suggestedName at once. With
        // settings, the name is only added to pendingFiles, and compression happens later in
        // VideoUploadRunnable.
        if (settings == null)
            MediaDownloader.cacheImage(filePath, suggestedName, 3, useCache);
        else {
            Main.logger.debug("Kian pending upload " + MediaDownloader.pendingFiles.size());
            MediaDownloader.pendingFiles.add(suggestedName);
        }

        // The upload length is the file length, or with transcoding the estimated size times 1000.
        // For example, an estimate of 2500 gives 2,500,000.
        long mediaLength = settings == null ? FileUtils.getFileLength(filePath) : settings.getEstimatedSize() * 1000L;
        // Until the upload finishes, the OID slot holds suggestedName; VideoPublishTask later
        // replaces it with the server identity.
        VideoMsg videoMsg = new VideoMsg(width, height, suggestedName, caption,
                size, duration);

        MsgBody body = new MsgBody(replyInfo, null, null,
                null, videoMsg, null, null,
                null, null, null, null, null);
        byte[] encodedBody = MsgBody.ADAPTER.encode(body);
        PublishMsg outgoingVideo = new PublishMsg(boardId, new Msg(msgInfo,
                okio.ByteString.of(encodedBody), null), editing);
        // The message is stored as UPLOADING with publishing off. The runnable carries the body,
        // msgInfo and id so that the upload callbacks can complete or undo the send.
        MessageSender.storeAndPublish(sender, outgoingVideo, caption, MsgType.VIDEO, ChatMessage.Status.UPLOADING, editing, false, false,
                new VideoUploadRunnable(this, suggestedName, mediaLength, body, msgInfo, editing, messageId));

        return null;
    }
}
