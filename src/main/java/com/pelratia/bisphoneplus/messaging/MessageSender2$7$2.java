/*
 * Final step of the send chain: after sendMessageBody reports back, it relays the stored message
 * through MessageSender2.relayStoredMessage, but only when canSend was true.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import core.comn.type.MessageRef;
import core.conv.type.Msg;

final class MessageSender2$7$2 implements Callback2 {
    final MessageSender2$7 parent;
    final boolean canSend;
    final MessageRef messageRef;
    final Msg msg;

    MessageSender2$7$2(MessageSender2$7 parent, boolean canSend, MessageRef messageRef, Msg msg) {
        this.parent = parent;
        this.canSend = canSend;
        this.messageRef = messageRef;
        this.msg = msg;
    }

    @Override
    public final void onResult(Object obj) {
        // canSend was captured once in MessageSender2$7.call, so a later change in canSendNow is
        // not seen here.
        if (this.canSend) {
            MessageSender2.relayStoredMessage(this.parent.owner, this.parent.componentId, this.messageRef, this.parent.appScopeId, this.msg, this.parent.reuseRef);
        }
    }
}
