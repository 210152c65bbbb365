/*
 * Last step of the by-id load: it reads contact-phone pairs from the cursor with
 * ContactQueries.readContacts and passes the list straight to LoadContactsByIdCallable's callback.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.database.store.ContactQueries;

import java.util.List;
import java.util.concurrent.Callable;

final class ReadContactListByIdTask implements Callable<Void> {
    ReadContactListByIdTask(ContactListByIdCursorCallback outer, Cursor cursor) {
        this.outer = outer;
        this.cursor = cursor;
    }

    @Override
    public Void call() throws Exception {
        List<ContactPhonePair> list = ContactQueries.readContacts(cursor);
        outer.owner.callback.onResult(list);
        return null;
    }

    private final ContactListByIdCursorCallback outer;
    private final Cursor cursor;
}
