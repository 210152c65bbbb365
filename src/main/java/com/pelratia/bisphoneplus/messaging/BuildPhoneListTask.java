/*
 * Runs on the background pool once the ContactsInsertTask issued by PhoneListCallable returns its
 * cursor. It reads recent phone entries and merges them with the owner's phones. It then separates
 * spam and adjacent duplicates and reconciles the rest with the owner's contacts. Spam entries go
 * to a ContactsVersionUpdateTask on the write queue, and the owner's callback, if set, is told
 * with a null result.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactsVersionUpdateTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class BuildPhoneListTask implements Callable<Void> {
    BuildPhoneListTask(PhoneListCursorCallback outer, Cursor cursor) {
        this.outer = outer;
        this.cursor = cursor;
    }

    @Override
    public Void call() throws Exception {
        int contactsCount = outer.owner.phones.size();
        List<PhoneEntity> list = ContactManager.readRecentContacts(cursor);
        // A null read becomes an empty list sized to the owner's phone count, so the merge and the
        // loop below still run.
        if (list == null) list = new ArrayList<>(contactsCount);

        ContactManager.mergePhones(outer.owner.manager, list, outer.owner.phones, false);
        long maxVersion = 0;
        List<PhoneEntity> listSpam = new ArrayList<>();
        // walk backwards so entries can be removed while iterating
        for (int j = list.size() - 1; j >= 0; j--) {
            // Example with statuses 1, 4, 5 and versions 3, 2, 7: j=2 keeps the status-5 entry
            // (sum 7), j=1 moves the status-4 entry to listSpam (sum 9), and j=0 gets type 4 (sum
            // 12). Each version is added before any removal, so spam and duplicate entries count
            // too.
            maxVersion += list.get(j).version;
            if (list.get(j).status == 5 || list.get(j).status == 4) {
                if (list.get(j).status == 4) {
                    listSpam.add(list.get(j));
                    list.remove(j);
                    continue;
                }
            } else {
                list.get(j).type = 4;
            }
            // Only neighbouring entries are compared, and the later one is dropped; contactId must
            // be non-null for the equals call.
            if (j > 0 && list.get(j).contactId.equals(list.get(j - 1).contactId) && TextUtils.equals(list.get(j).name, list.get(j - 1).name)
                    && TextUtils.equals(list.get(j).phone, list.get(j - 1).phone)) {
                list.remove(j);
            }
        }
        ContactManager kv = ContactManager.getInstance();
        ContactManager.reconcilePhones(kv, list, outer.owner.contacts, maxVersion);

        WriteQueue.queue.putSafely(new ContactsVersionUpdateTask(listSpam));

        if (outer.owner.callback != null) {
            outer.owner.callback.onResult(null);
        }
        return null;
    }

    private final PhoneListCursorCallback outer;
    private final Cursor cursor;
}
