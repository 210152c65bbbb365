/*
 * Hands the cursor from QueryContactsCallable's search to ReadContactsTask, queued at priority 2
 * on the background pool, where the cursor is read.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ReadContactsCursorCallback implements CursorCallback {
    ReadContactsCursorCallback(QueryContactsCallable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ReadContactsTask(this, cursor));
    }

    final QueryContactsCallable owner;
}
