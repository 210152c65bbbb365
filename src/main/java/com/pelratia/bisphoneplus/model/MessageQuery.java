/*
 * Bundles the parameters of a message-timeline request for one conversation: direction, limit, an
 * id range and the originating request object. Each constructor sets exactly one of retrieveTL and
 * flashbackTL and leaves the other null, so later code can tell which kind of request built it.
 */
package com.pelratia.bisphoneplus.model;

import core.bord.func.FlashbackMsgTL;
import core.bord.func.RetrieveMsgTL;
import core.conv.type.TLQuery;

public final class MessageQuery {

    public long conversationId;

    public TLQuery query;

    public long limit;

    private long minId;

    private long maxId;

    public RetrieveMsgTL retrieveTL;

    public FlashbackMsgTL flashbackTL;

    public MessageQuery(
            long conversationId,
            TLQuery query,
            long limit,
            long minId,
            long maxId,
            FlashbackMsgTL flashbackTl
    ) {
        this.conversationId = conversationId;
        this.query = query;
        this.limit = limit;
        this.minId = minId;
        this.maxId = maxId;
        this.retrieveTL = null;
        this.flashbackTL = flashbackTl;
    }

    public MessageQuery(long conversationId, core.bord.type.TLQuery query, long limit, long minId, long maxId, RetrieveMsgTL retrieveTl) {
        this.conversationId = conversationId;
        // Maps the core.bord direction onto the core.conv one: BACKWARD stays BACKWARD and every
        // other value becomes FORWARD.
        this.query = query == core.bord.type.TLQuery.BACKWARD ? TLQuery.BACKWARD : TLQuery.FORWARD;
        this.limit = limit;
        this.minId = minId;
        this.maxId = maxId;
        this.retrieveTL = retrieveTl;
        this.flashbackTL = null;
    }

    /**
     * Prefers the BID of the retriever's request and falls back to the query's conversationId only
     * when no retriever is given.
     */
    public static long resolveBid(MessageRetriever retriever, MessageQuery query) {
        return retriever != null
                ? retriever.request.BID
                : query.conversationId;
    }

}
