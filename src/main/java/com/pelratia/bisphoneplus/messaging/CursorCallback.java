/*
 * Receives the cursor from the cached conversation read and submits a CursorInsertTask for it to
 * the background pool at priority 3.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

final class CursorCallback implements com.pelratia.bisphoneplus.data.board.CursorCallback {
    final CacheLoadTask task;

    CursorCallback(CacheLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new CursorInsertTask(this, cursor));
    }
}
