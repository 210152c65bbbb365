package com.pelratia.bisphoneplus.concurrent;

import core.stat.type.MessageStatBySeq;

import java.util.List;

/**
 * Pairs a long seq with a MessageStatBySeq list; both fields are public and reassignable.
 */
public final class SeqStats {
    public long seq;
    public List<MessageStatBySeq> stats;

    public SeqStats(long seq, List<MessageStatBySeq> stats) {
        this.seq = seq;
        this.stats = stats;
    }
}
