/*
 * Turns a finished video upload into a queued video message. It reads the identity from the
 * response JSON and copies the pending body with that identity set as the video OID. When a crypto
 * key exists, it adds security parameters. The message is dispatched as a SENDING video with the
 * caption. A NamedLong of the identity and seq is posted when the recipient is the repository's
 * current user.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.NamedLong;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.SecurityParams;
import core.comn.type.SendingStatus;
import core.comn.type.VideoMsg;
import core.conv.func.SendMsg;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Background step after the video upload returns. It rebuilds the body with the server identity as
 * OID and hands it to dispatchMessage.
 */
final class VideoUploadTask implements Callable {
    /**
     * Through the VideoCacheCallback, this gives access to the upload step: body, info, local id,
     * crypto key, preset flag and conversation.
     */
    final VideoUploadListener listener;
    final JSONObject identityJson;

    VideoUploadTask(VideoUploadListener listener, JSONObject identityJson) {
        this.listener = listener;
        this.identityJson = identityJson;
    }

    @Override
    public final Object call() throws Exception {
        return sendVideoMessage();
    }

    private Void sendVideoMessage() throws Exception {
        // The conversation's sending status is set to CANCELED_UPLOADING before dispatch. The
        // failure path in VideoUploadListener sets the same value.
        ChatManager.getInstance().updateSendingStatus(listener.callback.step.outer.convId, SendingStatus.CANCELED_UPLOADING);
        String identity = MessageRepository.getIdentity(identityJson);
        VideoMsg videoMsg = listener.callback.step.body.videoMsg.newBuilder()
                .OID(identity)
                .build();
        MsgBody.Builder builder = listener.callback.step.body.newBuilder()
                .videoMsg(videoMsg);
        if(listener.callback.step.cryptoKey != null) {
            builder.securityParams(new SecurityParams(listener.callback.step.cryptoKey));
        }
        SendMsg sendMsg = new SendMsg(listener.callback.step.info, okio.ByteString.of(MsgBody.ADAPTER.encode(builder.build())), listener.callback.step.hasPreset);
        // hasPreset is passed both into the SendMsg and to dispatchMessage, and the local id is
        // checked through canSendNow.
        MessageSender2.dispatchMessage(listener.callback.step.outer.sender, sendMsg, listener.callback.step.outer.caption, MsgType.VIDEO, ChatMessage.Status.SENDING, listener.callback.step.hasPreset, true, MessageSender2.canSendNow(listener.callback.step.localId), null);
        if (MessageRepository.getInstance().userIid == listener.callback.step.info.recipientIID.longValue()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(identity, listener.callback.step.info.seq));
        }
        return null;
    }
}
