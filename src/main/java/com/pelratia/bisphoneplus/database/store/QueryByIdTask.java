/*
 * Queued lookup of a hole row by _id: the query selects only the _id column for the given id and
 * hands the cursor to the callback, which receives it even when no row matches.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class QueryByIdTask extends PrioritizedRunnable{
    final int id;
    final CursorCallback callback;

    public QueryByIdTask(int id, CursorCallback callback) {
        super();
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        String[] selectionArgs = new String[]{String.valueOf(id)};
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT _id FROM hole WHERE _id=?", selectionArgs);
        callback.onResult(cursor);
    }
}
