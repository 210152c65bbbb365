/*
 * Loads the contact-phone pairs for one id through PhonesGroupedByContactQuery;
 * ContactListByIdCursorCallback and ReadContactListByIdTask carry the result to callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.PhonesGroupedByContactQuery;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

final class LoadContactsByIdCallable implements Callable<Void> {
    LoadContactsByIdCallable(long id, Callback2 callback) {
        this.id = id;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        // The query takes string arguments, so the id becomes a one-element array: 7 becomes
        // {"7"}.
        String[] s = {String.valueOf(id)};
        WriteQueue.queue.putSafely(new PhonesGroupedByContactQuery(s, new ContactListByIdCursorCallback(this)));
        return null;
    }

    private final long id;
    final Callback2 callback;
}
