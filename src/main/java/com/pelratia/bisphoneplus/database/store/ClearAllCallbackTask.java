/*
 * Queued task that empties the hole table and then calls the callback with null, so the caller
 * learns when the delete has finished.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class ClearAllCallbackTask extends PrioritizedRunnable {
    final Callback2 callback;

    public ClearAllCallbackTask(Callback2 callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("DELETE FROM hole;");
        // Reached only after execSQL returns; an exception from the delete skips the callback.
        callback.onResult(null);
    }
}
