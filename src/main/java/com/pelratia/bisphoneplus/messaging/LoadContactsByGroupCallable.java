/*
 * Loads the contact-phone pairs for one id through PhonesByPcIdQuery. The cursor reaches
 * ContactListByGroupCursorCallback and then ReadContactListByGroupTask, which hands the list to
 * callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.PhonesByPcIdQuery;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

final class LoadContactsByGroupCallable implements Callable<Void> {
    LoadContactsByGroupCallable(long id, Callback2 callback) {
        this.id = id;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        // PhonesByPcIdQuery takes string arguments, so the one id becomes a one-element array:
        // 7 becomes {"7"}.
        String[] s = {String.valueOf(id)};
        WriteQueue.queue.putSafely(new PhonesByPcIdQuery(s, new ContactListByGroupCursorCallback(this)));
        return null;
    }

    private final long id;
    /**
     * ReadContactListByGroupTask calls this without a null check, so it must be non-null.
     */
    final Callback2 callback;
}
