/*
 * Receives the cursor for the contacts that were not in the cache and queues ReadContactsCacheTask
 * at priority 2. The result field holds the cached contacts already gathered, and that task
 * appends the database rows to them.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

import java.util.List;

final class ContactsCacheCursorCallback implements CursorCallback {
    ContactsCacheCursorCallback(LoadContactsCacheCallable owner, List result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ReadContactsCacheTask(this, cursor));
    }

    final List result;
    final LoadContactsCacheCallable owner;
}
