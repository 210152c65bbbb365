package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.messaging.data.CursorListener;

/**
 * Receives the conversation cursor for a CacheLoadTask and moves its processing onto the
 * background pool.
 */
final class CursorCallback implements CursorListener {
    final CacheLoadTask task;

    CursorCallback(CacheLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(3, new CursorInsertTask(this, cursor));
    }
}
