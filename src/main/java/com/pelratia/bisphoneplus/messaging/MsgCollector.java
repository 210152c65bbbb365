/*
 * Collects the ChatMessages built from one Msgs batch into a list shared by every collector of
 * that batch. The call that fills the list to the batch size passes the list, the Msgs, and the
 * retriever, query and refresh values on to BoardManager.resolvePublishers.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.MessageQuery;
import com.pelratia.bisphoneplus.model.MessageRetriever;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.bord.type.Msgs;

import java.util.List;

final class MsgCollector implements Callback2
{
    final BoardManager boardManager;
    final MessageQuery query;
    final boolean refresh;
    /**
     * The retriever, query and refresh values are only carried through to resolvePublishers.
     */
    final MessageRetriever retriever;
    final List collected;
    final Msgs msgs;

    MsgCollector(final BoardManager boardManager, final List collected, final Msgs msgs, final MessageRetriever retriever, final MessageQuery query, final boolean refresh) {
        this.boardManager = boardManager;
        this.collected = collected;
        this.msgs = msgs;
        this.retriever = retriever;
        this.query = query;
        this.refresh = refresh;
    }

    @Override
    public final void onResult(final Object o) {
        final ChatMessage chatMessage = (ChatMessage)o;
        this.collected.add(chatMessage);
        // The test is for equality, so resolvePublishers runs on the one result that makes the
        // counts match; for example, a batch of 2 triggers it on the second result.
        if (this.collected.size() == this.msgs.items.size()) {
            this.boardManager.resolvePublishers(this.collected, this.msgs, this.retriever, this.query, this.refresh);
        }
    }
}
