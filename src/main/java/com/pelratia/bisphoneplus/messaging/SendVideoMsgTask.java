/*
 * Publishes a video message once the JSON reply to its file message arrives;
 * VideoUploadJsonCallback submits it to the background pool. It walks back through the URL
 * callback to the upload runnable for the body, board, caption, message info and editing flag, and
 * swaps the video's OID for the identity parsed from the JSON. It then stores and publishes the
 * message. If the message's board id equals the repository's user id, the new id and the sequence
 * are also posted on the event bus.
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

import org.json.JSONObject;

final class SendVideoMsgTask implements java.util.concurrent.Callable {
    final com.pelratia.bisphoneplus.messaging.VideoUploadJsonCallback callback;
    final JSONObject json;

    SendVideoMsgTask(final com.pelratia.bisphoneplus.messaging.VideoUploadJsonCallback jsonCallback,
                     final JSONObject
                             jsonObject) {
        callback = jsonCallback;
        json = jsonObject;
    }

    @Override
    public final
    Object call() throws Exception {
        return sendVideoMsg();
    }

    private
    Void sendVideoMsg() throws Exception {
        BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

        final String messageId = MessageRepository.getIdentity(json);

        // create new VideoMsg
        final VideoMsg.Builder videoMsgBuilder = callback.urlCallback.runnable.body.
                videoMsg.newBuilder();
        // newBuilder copies the current video fields, so the runnable's body is not altered and
        // only OID differs in the rebuilt message.
        videoMsgBuilder.OID = messageId;

        // create new Body
        final MsgBody.Builder bodyBuilder = callback.urlCallback.runnable.body.newBuilder();
        bodyBuilder.videoMsg = videoMsgBuilder.build();

        PublishMsg videoMsg = new PublishMsg(callback.urlCallback.runnable.sendTask.boardId,
                new Msg(callback.urlCallback.runnable.msgInfo, okio.ByteString.of(
                        MsgBody.ADAPTER.encode(bodyBuilder.build())), null),
                callback.urlCallback.runnable.editing);

        // Whether the message can go out at once comes from canPublishNow for the board; the
        // stored status is SENDING in both cases.
        MessageSender.storeAndPublish(callback.urlCallback.runnable.sendTask.sender, videoMsg,
                callback.urlCallback.runnable.sendTask.caption,
                MsgType.VIDEO,
                ChatMessage.Status.SENDING,
                callback.urlCallback.runnable.editing,
                true, MessageSender.canPublishNow(callback.urlCallback.runnable.sendTask.boardId), null);

        if (MessageRepository.getInstance().userIid == callback.urlCallback.runnable.msgInfo.BID) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(messageId, callback.urlCallback.runnable.msgInfo.seq));
        }


        return null;
    }
}
