/*
 * Publishes a video once its upload has returned JSON. It takes the server identity from the JSON
 * and copies the pending body with that value as the video's OID. It then stores and publishes a
 * PublishMsg for the board, using the caption and editing flag of the original send.
 * VideoUploadCallback.handleJson submits it to the background pool.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import core.bord.func.PublishMsg;
import core.bord.type.Msg;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.SendingStatus;
import core.comn.type.VideoMsg;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A {@link Callable} that publishes a {@link PublishMsg} about a
 * {@link VideoMsg}. It is run when the video is successfully uploaded.
 */
final class VideoPublishTask implements Callable<Void> {
    private final VideoUploadCallback theCallback;
    private final JSONObject json;

    VideoPublishTask(VideoUploadCallback theCallback, JSONObject json) {
        this.theCallback = theCallback;
        this.json = json;
    }

    @Override
    public final Void call() throws Exception {
        BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);
        String oid = MessageRepository.getIdentity(json);

        // The Wire builders start from the prepared payloads, so only the OID changes. Size,
        // dimensions, caption and reply info stay as VideoSendTask set them.
        VideoMsg.Builder builder = theCallback.theRunnable.body.videoMsg.newBuilder();
        builder.OID = oid;
        MsgBody.Builder bodyBuilder = theCallback.theRunnable.body.newBuilder();
        bodyBuilder.videoMsg = builder.build();

        /*
         * Now that we have the OID, we can publish the message.
         */
        PublishMsg outgoingVideo = new PublishMsg(theCallback.theRunnable.sendTask.boardId,
                new Msg(theCallback.theRunnable.msgInfo, okio.ByteString.of(MsgBody.ADAPTER.encode(bodyBuilder.build())), null),
                theCallback.theRunnable.editing);
        MessageSender.storeAndPublish(theCallback.theRunnable.sendTask.sender, outgoingVideo,
                theCallback.theRunnable.sendTask.caption, MsgType.VIDEO, ChatMessage.Status.SENDING,
                theCallback.theRunnable.editing, true,
                MessageSender.canPublishNow(theCallback.theRunnable.sendTask.boardId), null);

        // The NamedLong event, pairing the OID with the message sequence, is posted only when the
        // board id equals the repository's userIid.
        if (MessageRepository.getInstance().userIid == theCallback.theRunnable.msgInfo.BID)
            EventBus.getDefault().post(new NamedLong(oid, theCallback.theRunnable.msgInfo.seq));
        return null;
    }
}
