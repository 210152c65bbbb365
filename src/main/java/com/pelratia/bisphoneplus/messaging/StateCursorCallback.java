/*
 * Receives the cursor of stored sticker packs for the state sync and passes it to a
 * StateDispatchTask, submitted to the background pool without a priority.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class StateCursorCallback implements CursorCallback {
    final StateQueryTask task;

    StateCursorCallback(StateQueryTask stateQueryTask) {
        task = stateQueryTask;
    }

    public final void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new StateDispatchTask(this, cursor));
    }
}
