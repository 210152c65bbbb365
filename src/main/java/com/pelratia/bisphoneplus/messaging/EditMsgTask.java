/*
 * Builds and queues an edit of a chat message that was already sent. call() decodes the stored
 * body and rebuilds a MsgBody for the message type, with message.text as the new text or caption.
 * It wraps that body and a new MsgInfo into an EditMsg and puts the request on the network request
 * queue. The reply reaches EditMsgCallback, which reads this task's sender field to feed a
 * returned Msg back in.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.bord.func.EditMsg;
import core.bord.type.Msg;
import core.bord.type.MsgInfo;
import core.comn.type.GroupTalking;
import core.comn.type.MsgBody;
import core.comn.type.PhotoMsg;
import core.comn.type.TextMsg;
import core.comn.type.VideoMsg;

import java.util.concurrent.Callable;

final class EditMsgTask implements Callable<Void> {
    /**
     * Package-visible so that EditMsgCallback can hand the returned Msg to it.
     */
    final MessageSender sender;
    private final ChatMessage message;

    EditMsgTask(MessageSender sender, ChatMessage message) {
        this.sender = sender;
        this.message = message;
    }

    @Override
    public final Void call() throws Exception {
        // Keeps the message's own id, sequence, type, sender, forward info and change info. Only
        // the editor id (the local user) and the timestamp are new.
        MsgInfo msgInfo = new MsgInfo(message.messageId,
                UserAccount.getInstance().myContact.userId,
                System.currentTimeMillis(), message.sequence, message.msgType,
                message.senderId, message.getForwardInfo(), message.getChangeInfo());

        // The decoded body supplies reply info and media metadata, so only the text changes. For
        // example, a PHOTO keeps its width, height and OID and takes message.text as its caption.
        MsgBody current = MsgBody.ADAPTER.decode(message.bodyBytes);
        MsgBody body = null;

        // Only TEXT, GROUPTALKING, PHOTO and VIDEO get a body here. Each rebuilt body fills one
        // payload slot plus the old replyInfo.
        switch (message.msgType) {
            case TEXT:
                body = new MsgBody(current.replyInfo, null, new TextMsg(message.text),
                        null, null, null, null,
                        null, null, null, null, null);
                break;

            case GROUPTALKING:
                GroupTalking groupTalking = new GroupTalking(current.groupTalking.registrarAddress,
                        current.groupTalking.registrarPort, current.groupTalking.proxyAddress,
                        current.groupTalking.proxyPort, current.groupTalking.RID,
                        current.groupTalking.roomCapacity, current.groupTalking.expirationTime,
                        current.groupTalking.roomNumber, message.text,
                        current.groupTalking.botSpecificHeaders);

                body = new MsgBody(current.replyInfo, null, null,
                        null, null, null, null,
                        null, null, null, groupTalking, null);
                break;

            case PHOTO:
                PhotoMsg photoMsg = new PhotoMsg(current.photoMsg.width, current.photoMsg.height,
                        current.photoMsg.OID, message.text);

                body = new MsgBody(current.replyInfo, null, null,
                        photoMsg, null, null, null,
                        null, null, null, null, null);
                break;

            case VIDEO:
                VideoMsg videoMsg = new VideoMsg(current.videoMsg.width, current.videoMsg.height,
                        current.videoMsg.OID, message.text, current.videoMsg.size, current.videoMsg.duration);

                body = new MsgBody(current.replyInfo, null, null,
                        null, videoMsg, null, null,
                        null, null, null, null, null);
                break;
        }

        Msg msg = new Msg(msgInfo, okio.ByteString.of(MsgBody.ADAPTER.encode(body)), null);
        EditMsg editMsg = new EditMsg(msg);
        // The type code registered for EditMsg goes out with the request, and
        // EditMsgCallback(this) ties the reply back to this task.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(editMsg,
                MessageTypeRegistry.getTypeCode(EditMsg.class).shortValue(), new EditMsgCallback(this)));
        return null;
    }
}
