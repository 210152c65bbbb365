/*
 * Receives the cursor from a message text search started by LoadIdsTask and submits a
 * MessageSortTask to the background pool, so the rows are read and sorted off the thread that
 * delivered the cursor.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

import android.database.Cursor;

final class CursorLoadedListener implements CursorCallback
{
    final LoadIdsTask loadIdsTask;
    
    CursorLoadedListener(final LoadIdsTask loadIdsTask) {
        this.loadIdsTask = loadIdsTask;
    }
    
    @Override
    public final void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new MessageSortTask(this, cursor));
    }
}
