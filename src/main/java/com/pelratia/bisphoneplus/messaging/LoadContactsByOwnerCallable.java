/*
 * Loads the contact-phone pairs for one id through PhoneByContactIdQuery. The cursor passes
 * through ContactListByOwnerCursorCallback to ReadContactListByOwnerTask, which gives the list to
 * callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.PhoneByContactIdQuery;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

final class LoadContactsByOwnerCallable implements Callable<Void> {
    LoadContactsByOwnerCallable(long id, Callback2 callback) {
        this.id = id;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        // PhoneByContactIdQuery takes string arguments, so the one id becomes a one-element array: 7
        // becomes {"7"}.
        String[] s = {String.valueOf(id)};
        WriteQueue.queue.putSafely(new PhoneByContactIdQuery(s, new ContactListByOwnerCursorCallback(this)));
        return null;
    }

    private final long id;
    /**
     * ReadContactListByOwnerTask calls this unguarded, so it must be non-null.
     */
    final Callback2 callback;
}
