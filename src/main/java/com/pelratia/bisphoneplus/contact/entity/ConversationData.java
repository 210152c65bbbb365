package com.pelratia.bisphoneplus.contact.entity;

/**
 * A hole in a conversation's history: the sequences between startSeq and endSeq, both excluded,
 * are not stored yet. id is the row id in the hole table, null until the hole is saved.
 */
public class ConversationData {
    public Integer id;
    public Long cid;
    public long startSeq;
    public long endSeq;

    public ConversationData(Integer id, long cid, long startSeq, long endSeq) {
        this.id = id;
        this.cid = cid;
        this.startSeq = startSeq;
        this.endSeq = endSeq;
    }
}
