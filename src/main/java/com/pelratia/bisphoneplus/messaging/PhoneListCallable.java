/*
 * Starts the phone-list rebuild by queueing ContactsInsertTask. Its cursor goes through
 * PhoneListCursorCallback to BuildPhoneListTask, which reads phones and contacts from this object
 * and finally calls callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.ContactsInsertTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.List;
import java.util.concurrent.Callable;

final class PhoneListCallable implements Callable<Void> {
    PhoneListCallable(ContactManager manager, List phones, List contacts, Callback2 callback) {
        this.manager = manager;
        this.phones = phones;
        this.contacts = contacts;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        WriteQueue.queue.putSafely(new ContactsInsertTask(new PhoneListCursorCallback(this)));
        return null;
    }

    final ContactManager manager;
    final List phones;
    final List contacts;
    /**
     * May be null; BuildPhoneListTask checks it before calling.
     */
    final Callback2 callback;
}
