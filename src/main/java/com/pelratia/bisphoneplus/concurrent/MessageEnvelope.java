package com.pelratia.bisphoneplus.concurrent;

import core.bord.type.MsgInfo;

/**
 * Carries one message of either MsgInfo type together with a sequence, a payload byte array kept
 * by reference, and a timestamp.
 */
public final class MessageEnvelope {
    public final MsgInfo bordMessage;
    public final core.conv.type.MsgInfo convMessage;
    public final long sequence;
    public final byte[] payload;
    public final long timestamp;

    /**
     * Leaves convMessage null, and the other constructor leaves bordMessage null, so at most one
     * message field is non-null.
     */
    public MessageEnvelope(MsgInfo message, long sequence, byte[] payload, long timestamp) {
        this.bordMessage = message;
        this.convMessage = null;
        this.sequence = sequence;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public MessageEnvelope(core.conv.type.MsgInfo message, long sequence, byte[] payload, long timestamp) {
        this.bordMessage = null;
        this.convMessage = message;
        this.sequence = sequence;
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
