/*
 * Queued read task that selects every row of callPending and passes the resulting cursor to the
 * caller's callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class CallPendingStore$4 extends PrioritizedRunnable {
    final CursorCallback callPendingCursor;

    public CallPendingStore$4(CursorCallback callPendingCursor) {
        super();
        this.callPendingCursor = callPendingCursor;
    }

    @Override
    public final void run() {
        String query = "SELECT * FROM callPending;";
        SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        // The cursor is handed over unclosed, so the callback holds it open and must close it; it
        // has no rows when the table is empty.
        this.callPendingCursor.onResult(cursor);
    }
}
