/*
 * Publishes a video message after its upload has answered with JSON, running on the background
 * pool where VideoUploadFallbackCallback submits it. It takes the body, board id, caption, message
 * info and editing flag from the upload runnable and replaces the video's OID with the identity
 * read from the JSON. It then stores and publishes the result, and for the user's own board posts
 * the new id with the message sequence. It matches SendVideoMsgTask, except that the runnable is
 * reached through the fallback callback.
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

final class SendVideoMsgFallbackTask implements java.util.concurrent.Callable {
    final com.pelratia.bisphoneplus.messaging.VideoUploadFallbackCallback fallback;
    final JSONObject json;

    SendVideoMsgFallbackTask(final com.pelratia.bisphoneplus.messaging.VideoUploadFallbackCallback fallbackCallback,
                             final JSONObject
                                     jsonObject) {
        fallback = fallbackCallback;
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
        final VideoMsg.Builder videoMsgBuilder = fallback.runnable.body.
                videoMsg.newBuilder();
        // Wire's newBuilder copies the existing video fields, so only OID changes and the
        // runnable's own body is left as it was.
        videoMsgBuilder.OID = messageId;

        // create new Body
        final MsgBody.Builder bodyBuilder = fallback.runnable.body.newBuilder();
        bodyBuilder.videoMsg = videoMsgBuilder.build();

        // The rebuilt body is encoded with the Wire adapter into the Msg payload bytes, and the
        // original message info is reused.
        PublishMsg videoMsg = new PublishMsg(fallback.runnable.sendTask.boardId,
                new Msg(fallback.runnable.msgInfo, okio.ByteString.of(
                        MsgBody.ADAPTER.encode(bodyBuilder.build())), null),
                fallback.runnable.editing);

        MessageSender.storeAndPublish(fallback.runnable.sendTask.sender, videoMsg,
                fallback.runnable.sendTask.caption,
                MsgType.VIDEO,
                ChatMessage.Status.SENDING,
                fallback.runnable.editing,
                true, MessageSender.canPublishNow(fallback.runnable.sendTask.boardId), null);

        if (MessageRepository.getInstance().userIid == fallback.runnable.msgInfo.BID) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new NamedLong(messageId, fallback.runnable.msgInfo.seq));
        }


        return null;
    }
}
