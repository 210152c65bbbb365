/*
 * Receives the contacts loaded for a batch's publishers, removes their ids from missingIds, and
 * adds the remaining ids as contacts. It then stores the messages through MessageDao. When the
 * insert completes, SyncStartCallback schedules SyncTask, which reads this object's fields, so
 * this object carries the query, retriever, Msgs, messages and refresh flag forward.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.MessageQuery;
import com.pelratia.bisphoneplus.model.MessageRetriever;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.bord.type.Msgs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class RemoveReceivedCallback implements Callback2
{
    final MessageQuery query;
    final boolean refresh;
    /**
     * The ChatMessages to insert; SyncTask later sorts this same list in place and posts it in
     * events.
     */
    final List messages;
    final MessageRetriever retriever;
    /**
     * Starts as the batch's publisher ids and is reduced in onResult to the ones without a
     * contact.
     */
    final Set missingIds;
    final BoardManager boardManager;
    final Msgs msgs;
    
    RemoveReceivedCallback(final BoardManager boardManager, final Set missingIds, final List messages, final MessageRetriever retriever, final MessageQuery query, final Msgs msgs, final boolean refresh) {
        this.boardManager = boardManager;
        this.missingIds = missingIds;
        this.messages = messages;
        this.retriever = retriever;
        this.query = query;
        this.msgs = msgs;
        this.refresh = refresh;
    }
    
    @Override
    public final void onResult(final Object o) {
        for (final ContactEntity contact : (List<ContactEntity>)o) {
            this.missingIds.remove(contact.userId);
        }
        // Only ids with no loaded contact remain, so the call is skipped when all publishers are
        // already known.
        if (this.missingIds.size() > 0) {
            ContactManager.getInstance().addContacts(new ArrayList<Long>(this.missingIds));
        }
        MessageDao.insertMessages(this.messages, new SyncStartCallback(this));
    }
}
