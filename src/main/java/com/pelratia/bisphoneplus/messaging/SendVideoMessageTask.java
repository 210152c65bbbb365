/*
 * Completes a video message once VideoJsonCallback reports a successful upload. The JSON reply
 * supplies the stored file's identity, which replaces the OID in a copy of the prepared VideoMsg.
 * The rebuilt body, with the random key attached as SecurityParams when set, is encoded and
 * dispatched as SENDING under the original MsgInfo and preset flag.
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

/*package*/ final class SendVideoMessageTask implements Callable<Void> {

    /*package*/ final VideoJsonCallback callback;
    /*package*/ final JSONObject response;

    /*package*/ SendVideoMessageTask(VideoJsonCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public Void call() throws Exception {
        ChatManager.getInstance().updateSendingStatus(callback.runnable.outer.convId, SendingStatus.CANCELED_UPLOADING);
        // 3. Update media addressId
        String videoName = MessageRepository.getIdentity(response);
        // Working on builders leaves the body kept in UploadRunnable untouched.
        VideoMsg.Builder videoMsg = callback.runnable.body.videoMsg.newBuilder();
        videoMsg.OID = videoName;
        MsgBody.Builder newBody = callback.runnable.body.newBuilder();
        newBody.videoMsg = videoMsg.build();
        if (callback.runnable.cryptoKey != null) {
            newBody.securityParams = new SecurityParams(callback.runnable.cryptoKey);
        }

        // 4. Send video info to network
        SendMsg request = new SendMsg(callback.runnable.info,
                okio.ByteString.of(MsgBody.ADAPTER.encode(newBody.build())), callback.runnable.hasPreset);
        // canSendNow on the local id decides whether the message leaves at once, independent of
        // the upload.
        MessageSender2.dispatchMessage(callback.runnable.outer.sender, request, callback.runnable.outer.caption,
                MsgType.VIDEO, ChatMessage.Status.SENDING, callback.runnable.hasPreset, true,
                MessageSender2.canSendNow(callback.runnable.localId), null);

        // The NamedLong pairs the server-side name with the sequence and is posted only for the
        // current user iid.
        if (MessageRepository.getInstance().userIid == callback.runnable.info.recipientIID) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(videoName, callback.runnable.info.seq));
        }

        return null;
    }
}
