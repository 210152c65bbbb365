/*
 * Loads contacts for a list of ids. When useCache is set, ids found in ContactManager.contactCache
 * are served from it, and the remaining ids are queried through ContactDao.queryByIds.
 * ReadContactsCacheTask later appends the database rows to the cached contacts and reports the
 * combined list.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.ContactDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class LoadContactsCacheCallable implements Callable<Void> {
    LoadContactsCacheCallable(ContactManager manager, boolean force, List ids, Callback2 callback) {
        this.manager = manager;
        // The force argument is stored as useCache; when it is false, every id goes to the
        // database.
        this.useCache = force;
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        List list = new ArrayList();
        if (useCache) {
            // Walks backwards so that removals keep lower indexes valid; found ids are removed
            // from the caller's own list. Example: ids [5, 9] with 9 cached gives list [contact
            // for 9] and ids [5].
            for (int j = ids.size() - 1; j >= 0; j--) {
                if (ContactManager.contactCache.get(ids.get(j)) != null) {
                    list.add(ContactManager.contactCache.get(ids.get(j)));
                    ids.remove(j);
                }
            }
        }
        // If every id was cached, callback gets the list right here and no query runs.
        if (ids.size() == 0) {
            callback.onResult(list);
            return null;
        }
        int length = ids.size();
        String[] s = new String[length];
        for (int k = length; --k >= 0; )
            s[k] = String.valueOf(ids.get(k));
        ContactDao.queryByIds(s, new ContactsCacheCursorCallback(this, list));
        return null;
    }

    private final ContactManager manager;
    final boolean useCache;
    final List ids;
    final Callback2 callback;
}
