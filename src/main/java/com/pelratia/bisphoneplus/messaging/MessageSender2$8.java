/*
 * Task that sends a ForwardMsg request for one message. It builds the request from the peer id,
 * MessageRef, app scope id and resend flag, and queues it on NetworkManager's request queue with
 * the type code registered for ForwardMsg. The reply goes to MessageSender2$8$1, which reads
 * peerId, msg and owner from this task.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;

import core.comn.type.MessageRef;
import core.conv.func.ForwardMsg;
import core.conv.type.Msg;

import java.util.concurrent.Callable;

final class MessageSender2$8 implements Callable {
    final MessageSender2 owner;
    final long peerId;
    final MessageRef messageRef;
    final boolean resend;
    final long appScopeId;
    /**
     * Not part of the request; the reply handler uses its local seq and body to update the
     * conversation and the envelope.
     */
    final Msg msg;

    MessageSender2$8(MessageSender2 owner, long peerId, MessageRef messageRef, long appScopeId, boolean resend, Msg msg) {
        this.owner = owner;
        this.peerId = peerId;
        this.messageRef = messageRef;
        this.appScopeId = appScopeId;
        this.resend = resend;
        this.msg = msg;
    }

    @Override
    public final Object call() throws Exception {
        ForwardMsg forwardMsg = new ForwardMsg(Long.valueOf(this.peerId), this.messageRef, Long.valueOf(this.appScopeId), Boolean.valueOf(this.resend));
        // The registered type code is narrowed to a short for the outbound message.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(forwardMsg, MessageTypeRegistry.getTypeCode(ForwardMsg.class).shortValue(), new MessageSender2$8$1(this)));
        return null;
    }
}
