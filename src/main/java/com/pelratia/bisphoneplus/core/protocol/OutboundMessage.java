/*
 * Pairs a Wire Message with its short message code and, optionally, a MessageSender and a flag
 * saying whether to put it there. The two shorter constructors keep the flag and the sender in
 * step, either false with null or true with the given sender. The four-argument constructor sets
 * them independently.
 */
package com.pelratia.bisphoneplus.core.protocol;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.squareup.wire.Message;

public final class OutboundMessage {

    public Message message;
    public short messageCode;
    public MessageSender streamManager;
    public boolean putInStreamManager;

    public OutboundMessage(Message message, short messageCode) {
        this(message, messageCode, false, null);
    }

    public OutboundMessage(Message message, short messageCode, MessageSender streamManager) {
        this(message, messageCode, true, streamManager);
    }

    public OutboundMessage(Message message, short messageCode, boolean putInStreamManager, MessageSender streamManager) {
        this.message = message;
        this.messageCode = messageCode;
        this.streamManager = streamManager;
        this.putInStreamManager = putInStreamManager;
    }

    @Override
    public final String toString() {
        // Labels the output SerializerMessage and leaves streamManager out.
        return "SerializerMessage{" +
                "message=" + message +
                ", messageCode=" + messageCode +
                ", putInStreamManager=" + putInStreamManager +
                '}';
    }
}
