/*
 * Reads a single integer from the first row of the cursor on the background pool, closes the
 * cursor and passes that count to its Callback2. A null or empty cursor gives 0, and the manager
 * field is not read.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;

import java.util.concurrent.Callable;

public final class MembersLoadCallback implements CursorCallback {
    final BoardSubscriberManager manager;
    final Callback2 callback;

    public MembersLoadCallback(BoardSubscriberManager boardSubscriberManager, Callback2 callback) {
        this.manager = boardSubscriberManager;
        this.callback = callback;
    }

    @Override
    public final void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                int count = 0;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                }
                callback.onResult(count);
                return null;
            }
        });
    }
}
