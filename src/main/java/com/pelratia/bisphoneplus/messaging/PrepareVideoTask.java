/*
 * Prepares and sends one outgoing video message. It picks a message id and a remote file name,
 * builds a MsgInfo and a MsgBody holding a VideoMsg, and adds the id to the conversation's member
 * list. A video already on the server is dispatched at once as SENDING. Otherwise the file is
 * queued for caching or transcoding and dispatched as UPLOADING, with an UploadRunnable that later
 * performs the upload.
 */
package com.pelratia.bisphoneplus.messaging;

import android.bisphone.com.transcoderlib.core.TranscodeSettings;

import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.util.CryptoUtil;
import com.pelratia.bisphoneplus.util.FileUtils;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.ReplyInfo;
import core.comn.type.VideoMsg;
import core.conv.func.SendMsg;
import core.conv.type.MsgInfo;

import java.util.concurrent.Callable;

/*package*/ final class PrepareVideoTask implements Callable<Void> {

    /*package*/ final MessageSender2 sender;
    /*package*/ final Long presetId;
    /*package*/ final boolean alreadyUploaded;
    /*package*/ final String source;
    /*package*/ final long convId;
    /*package*/ final long timestamp;
    /*package*/ final long appScopeId;
    /*package*/ final float width;
    /*package*/ final float height;
    /*package*/ final String caption;
    /*package*/ final float size;
    /*package*/ final float duration;
    /*package*/ final ReplyInfo replyInfo;
    /*package*/ final TranscodeSettings settings;
    /*package*/ final boolean compress;

    /*package*/ PrepareVideoTask(MessageSender2 sender, Long presetId, boolean alreadyUploaded,
                                 String source, long convId, long timestamp, long appScopeId, float width,
                                 float height, String caption, float size, float duration,
                                 ReplyInfo replyInfo, TranscodeSettings settings, boolean compress) {
        this.sender = sender;
        this.presetId = presetId;
        this.alreadyUploaded = alreadyUploaded;
        this.source = source;
        this.convId = convId;
        this.timestamp = timestamp;
        this.appScopeId = appScopeId;
        this.width = width;
        this.height = height;
        this.caption = caption;
        this.size = size;
        this.duration = duration;
        this.replyInfo = replyInfo;
        this.settings = settings;
        this.compress = compress;
    }

    @Override
    public Void call() throws Exception {
        // The default remote name is the current timestamp string. With a preset id and no prior
        // upload, it can be replaced by the file name taken from the path.
        String remoteName = MessageSender2.currentTimestamp();
        boolean preset = presetId != null;
        long globalId;
        // Without a preset id, a temporary id is taken from the sender, and preset stays false for
        // SendMsg and dispatch.
        if (presetId == null) {
            globalId = sender.nextTempId();
        } else {
            globalId = presetId;
            // Example: source "/sdcard/DCIM/a.mp4" gives the remote name "a.mp4". An already
            // uploaded source, or one without a slash, keeps the timestamp name.
            remoteName = alreadyUploaded || !source.contains("/") ? remoteName :
                    source.substring(source.lastIndexOf("/") + 1);
        }
        long localId = ChatManager.getInstance().ensureLocalIID(convId);

        // create a MsgInfo for request
        MsgInfo msgInfo = new MsgInfo(localId,
                UserAccount.getInstance().myContact.userId,
                convId,
                timestamp,
                globalId,
                MsgType.VIDEO,
                appScopeId,
                null,
                null);

        // 1. Send video info to network
        ConversationItem item = ChatManager.getInstance().getMessage(convId);
        if (item != null) {
            // VideoJsonCallback and VideoJsonFallbackCallback remove this id again, as seqId, when
            // the upload fails.
            item.memberIds.add(globalId);
        }
        if (alreadyUploaded) {
            // For an uploaded video, the source string goes into the VideoMsg slot where the other
            // branch puts remoteName.
            VideoMsg videoMsg = new VideoMsg(
                    width,
                    height,
                    source,
                    caption,
                    size,
                    duration
            );
            MsgBody msgBody = new MsgBody(
                    replyInfo,
                    null,
                    null,
                    null,
                    videoMsg,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            SendMsg request = new SendMsg(
                    msgInfo, okio.ByteString.of(MsgBody.ADAPTER.encode(msgBody)), preset);
            // Dispatched as SENDING with no upload step. canSendNow on the local id decides
            // whether it can go out immediately.
            MessageSender2.dispatchMessage(sender, request, caption, MsgType.VIDEO, ChatMessage.Status.SENDING, preset, false,
                    MessageSender2.canSendNow(localId), null);
            // A NamedLong of the source and sequence is posted only when the recipient matches the
            // repository's current user iid.
            if (MessageRepository.getInstance().userIid == msgInfo.recipientIID) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(source, msgInfo.seq));
            }
        } else {
            // A new random hex key is made for each upload and later attached as SecurityParams to
            // the final body.
            String cryptoKey = CryptoUtil.generateRandomHex();

            // 2. Queue video upload
            if (settings == null) {
                // Without transcode settings, the file is cached under the remote name now. With
                // settings, the name is only recorded as pending, because UploadRunnable
                // compresses the file later.
                MediaDownloader.cacheImage(source, remoteName, 3, compress);
            } else {
                MediaDownloader.pendingFiles.add(remoteName);
            }
            // The size comes from the file, or from the transcoder estimate times 1000 when
            // settings exist; an estimate of 2500 gives 2500000.
            long len = settings == null ? FileUtils.getFileLength(source) : settings.getEstimatedSize() * 1000L;
            VideoMsg videoMsg = new VideoMsg(
                    width,
                    height,
                    remoteName,
                    caption,
                    size,
                    duration
            );
            MsgBody msgBody = new MsgBody(
                    replyInfo,
                    null,
                    null,
                    null,
                    videoMsg,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            SendMsg request = new SendMsg(msgInfo,
                    okio.ByteString.of(MsgBody.ADAPTER.encode(msgBody)), preset);
            // Dispatched as UPLOADING with canSendNow forced to false. The UploadRunnable receives
            // globalId as its seqId, plus the key and body needed for the send after upload.
            MessageSender2.dispatchMessage(sender, request, caption, MsgType.VIDEO, ChatMessage.Status.UPLOADING, preset, false, false,
                    new UploadRunnable(this, remoteName, len, cryptoKey, msgBody,
                            msgInfo, preset, localId, globalId));
        }

        return null;
    }
}
