/*
 * Receives the cursor produced by the all-boards query and hands it to a background task that
 * fills the BoardManager's lists from it.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class BoardCursorListener implements CursorCallback {
    final BoardLoadTask loadTask;

    BoardCursorListener(BoardLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public final void onResult(Cursor cursor) {
        // Submits the work at priority 3 instead of reading the cursor here, so parsing runs on
        // the background pool.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new BoardsFromCursorTask(this, cursor));
    }
}
