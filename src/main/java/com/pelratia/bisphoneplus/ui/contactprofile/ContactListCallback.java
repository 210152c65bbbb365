/*
 * Merges the contacts returned by a recent-contacts load with the locally loaded list captured at
 * construction, passing ContactManager.mergeContacts the sync's completion callback.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.List;

final class ContactListCallback implements Callback2 {

    final SyncCompletionCallback syncCompletionCallback;
    final List localContacts;

    ContactListCallback(SyncCompletionCallback syncCompletionCallback, List contacts) {
        this.syncCompletionCallback = syncCompletionCallback;
        localContacts = contacts;
    }


    @Override
    public final void onResult(final Object result) {
        // The result is cast to List with no check, and the callback taken from the
        // SyncCompletionCallback is the one that ends the sync.
        ContactManager.getInstance().mergeContacts(localContacts, (List) result, syncCompletionCallback.callback);
    }
}
