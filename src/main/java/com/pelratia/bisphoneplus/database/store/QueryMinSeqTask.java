/*
 * Returns a one-column cursor holding the smallest seq over the whole msg table, across every
 * chat.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class QueryMinSeqTask extends PrioritizedRunnable {
    final CursorCallback callback;

    public QueryMinSeqTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // An aggregate without GROUP BY yields exactly one row, and its value is NULL when the
        // table is empty.
        String query = "SELECT MIN(seq) FROM msg";
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext)
                .openReadableDatabase().rawQuery(query, null);
        callback.onResult(cursor);
    }
}
