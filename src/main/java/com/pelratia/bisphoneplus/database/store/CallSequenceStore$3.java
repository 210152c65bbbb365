/*
 * Queued read task that selects the callSequence row with a fixed id and passes the resulting
 * cursor to the callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

final class CallSequenceStore$3 extends PrioritizedRunnable {
    /**
     * The id is fixed at 0, so only the row with _id 0 is ever read.
     */
    final int id = 0;
    final CursorCallback callback;

    CallSequenceStore$3(CursorCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void run() {
        String query = "SELECT * FROM callSequence WHERE _id=?";
        String[] args = new String[1];
        args[0] = String.valueOf(this.id);
        SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase();
        Cursor cursor = database.rawQuery(query, args);
        // The cursor is passed unclosed and is empty if no row with _id 0 exists; closing it falls
        // to the callback.
        this.callback.onResult(cursor);
    }
}
