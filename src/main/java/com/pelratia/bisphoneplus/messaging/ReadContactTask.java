/*
 * Final step of LoadContactCallable: it turns the cursor into one contact with
 * ContactManager.firstContact and gives whatever that method returns to the owner's callback.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;

import java.util.concurrent.Callable;

final class ReadContactTask implements Callable<Void> {
    ReadContactTask(ReadContactCursorCallback outer, Cursor cursor) {
        this.outer = outer;
        this.cursor = cursor;
    }

    @Override
    public Void call() throws Exception {
        ContactEntity contact = ContactManager.firstContact(cursor);
        outer.owner.callback.onResult(contact);
        return null;
    }

    private final ReadContactCursorCallback outer;
    private final Cursor cursor;
}
