/*
 * Queued task that deletes all rows from channelCat and then notifies an optional callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class ChannelCategoryStore$2 extends PrioritizedRunnable {
    final Callback2 callback;

    public ChannelCategoryStore$2(Callback2 callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void run() {
        String query = "DELETE FROM channelCat";
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query);
        // The callback is optional: a null one is skipped, and a non-null one is called only after
        // the delete has run.
        if (this.callback != null) {
            this.callback.onResult(null);
        }
    }
}
