/*
 * Continuation that runs once MessageSender2$7$1 has stored the conversation, whether through
 * ChatStore.saveChat or through createConversation. It decodes the message body and passes it to
 * the owner's sendMessageBody, chaining MessageSender2$7$2 so that the relay step follows.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import core.comn.type.MsgBody;

import java.io.IOException;

/**
 * Runs after createConversation finishes and queues the message with status SENDING. The forward
 * count passed on is the stored count.
 */
final class MessageSender2$7$1$2 implements Callback2 {
    final MessageSender2$7$1 parent;

    MessageSender2$7$1$2(MessageSender2$7$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(Object obj) {
        MsgBody msgBody;
        try {
            // If decoding fails, the error is logged and a null body is passed on, so the send
            // still goes ahead.
            msgBody = MsgBody.ADAPTER.decode(this.parent.msg.msgBody);
        } catch (IOException e) {
            Main.logger.error(e);
            msgBody = null;
        }
        // canSend, messageRef and msg come from the enclosing callback, while the attach and
        // forward counts come from the original ChatMessage two levels up.
        this.parent.parent.owner.sendMessageBody(this.parent.msg.msgInfo, msgBody, ChatMessage.Status.SENDING, this.parent.canSend, this.parent.parent.message.attachCount, this.parent.parent.message.forwardCount, new MessageSender2$7$2(this.parent.parent, this.parent.canSend, this.parent.messageRef, this.parent.msg));
    }
}
