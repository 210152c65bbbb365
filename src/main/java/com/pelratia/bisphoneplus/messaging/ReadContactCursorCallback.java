/*
 * Hands the cursor from LoadContactCallable's query to ReadContactTask, queued at priority 2 on
 * the background pool, so the reading happens in that task.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ReadContactCursorCallback implements CursorCallback {
    ReadContactCursorCallback(LoadContactCallable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ReadContactTask(this, cursor));
    }

    final LoadContactCallable owner;
}
