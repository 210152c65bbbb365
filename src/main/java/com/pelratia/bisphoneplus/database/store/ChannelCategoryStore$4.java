/*
 * Queued read task that selects every row of channelCat and passes the resulting cursor to the
 * callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class ChannelCategoryStore$4 extends PrioritizedRunnable {

    final CursorCallback callback;

    public ChannelCategoryStore$4(CursorCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void run() {
        String query = "SELECT * FROM channelCat";
        SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        // The cursor is handed over unclosed, so the callback must close it; it has no rows when
        // the table is empty.
        this.callback.onResult(cursor);
    }
}
