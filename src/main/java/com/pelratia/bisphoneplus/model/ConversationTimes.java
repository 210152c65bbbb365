package com.pelratia.bisphoneplus.model;

/**
 * Sequence markers of one conversation, kept while the conversation itself is not at hand and
 * merged into it later. lastActivity is our own seen from another device, lastSent the peer's
 * seen and lastRead the last read; receivedSeq and seenSeq are the received and seen markers of a
 * board. All start at 0.
 */
public final class ConversationTimes {
    public long lastActivity;
    public long lastSent;
    public long lastRead;
    public long receivedSeq;
    public long seenSeq;
}
