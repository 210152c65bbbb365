/*
 * Final step of the contact search started by QueryContactsCallable: it reads contact-phone pairs
 * from the cursor with ContactQueries.readContacts and passes the list to the owner's callback.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.database.store.ContactQueries;

import java.util.List;
import java.util.concurrent.Callable;

final class ReadContactsTask implements Callable<Void> {
    ReadContactsTask(ReadContactsCursorCallback outer, Cursor cursor) {
        this.outer = outer;
        this.cursor = cursor;
    }

    @Override
    public Void call() throws Exception {
        List<ContactPhonePair> list = ContactQueries.readContacts(cursor);
        outer.owner.callback.onResult(list);
        return null;
    }

    private final ReadContactsCursorCallback outer;
    private final Cursor cursor;
}
