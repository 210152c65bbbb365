/*
 * Runs a contact search through PhoneSearchQuery. The cursor passes through
 * ReadContactsCursorCallback to ReadContactsTask, which reads contact-phone pairs and hands the
 * list to callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.PhoneSearchQuery;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

final class QueryContactsCallable implements Callable<Void> {
    QueryContactsCallable(ContactManager manager, boolean fetchAll, Callback2 callback) {
        this.manager = manager;
        this.fetchAll = fetchAll;
        // phone is always null here, so the PhoneSearchQuery query gets only the fetchAll flag to go
        // by.
        this.phone = null;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        WriteQueue.queue.putSafely(new PhoneSearchQuery(fetchAll, phone,
                new ReadContactsCursorCallback(this)));
        return null;
    }

    private final ContactManager manager;
    private final String phone;
    private final boolean fetchAll;
    /**
     * ReadContactsTask calls this unguarded, so it must be non-null.
     */
    final Callback2 callback;
}
