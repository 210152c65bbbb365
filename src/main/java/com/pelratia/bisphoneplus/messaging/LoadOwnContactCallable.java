/*
 * Queues a ContactUpdateTask for the current user's contact. OwnContactCallback moves its outcome
 * to NotifyOwnContactTask at priority 2, and that task applies the null check on callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.database.store.ContactUpdateTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.UserAccount;

import java.util.concurrent.Callable;

/**
 * Writes the current user's own contact through ContactUpdateTask. The Boolean outcome
 * reaches callback, which may be null.
 */
final class LoadOwnContactCallable implements Callable<Void> {
    LoadOwnContactCallable(ContactManager manager, Callback2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        // myContact is read when call runs, not at construction, so changes made before then are
        // included.
        ContactEntity contact = UserAccount.getInstance().myContact;
        WriteQueue.queue.putSafely(new ContactUpdateTask(contact,
                new OwnContactCallback(this)));
        return null;
    }

    private final ContactManager manager;
    final Callback2 callback;
}
