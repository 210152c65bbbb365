package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ReadContactCursorCallback implements CursorCallback {
    ReadContactCursorCallback(LoadContactCallable o) {
        this.owner = o;
    }

    @Override
    public void onResult(Cursor cursor) {
        // Reads the cursor on the background pool at priority 2, like the other cursor callbacks.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ReadContactTask(this, cursor));
    }

    final LoadContactCallable owner;
}
