package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class ReadContactsCacheTask implements Callable<Void> {
    ReadContactsCacheTask(ContactsCacheCursorCallback outer, Cursor cursor) {
        this.outer = outer;
        this.cursor = cursor;
    }

    @Override
    public Void call() throws Exception {
        ArrayList<ContactEntity> list = ContactManager.readContacts(cursor);
        if (outer.owner.useCache) {
            for (ContactEntity q1 : list) {
                // Cache mode caches each contact by userId, so later cached lookups skip the
                // database. An entry cached meanwhile is fresher than this read and stays.
                if (ContactManager.contactCache.get(q1.userId) == null) {
                    ContactManager.contactCache.put(q1.userId, q1);
                }
            }
        }
        // result already holds the cache hits, and the database rows are appended after them.
        outer.result.addAll(list);
        outer.owner.callback.onResult(outer.result);
        return null;
    }

    private final ContactsCacheCursorCallback outer;
    private final Cursor cursor;
}
