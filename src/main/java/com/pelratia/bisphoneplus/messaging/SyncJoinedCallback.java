/*
 * Hands each cursor it receives to a SyncJoinedTask on the background pool, so reading peer
 * statuses and the seq updates that follow run off the calling thread.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class SyncJoinedCallback implements CursorCallback {
    final BoardManager manager;

    SyncJoinedCallback(BoardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new SyncJoinedTask(this, cursor));
    }
}
