/*
 * Reads at most one contact row of type 0 and passes the cursor, which may be empty, to the
 * callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

final public class ContactFirstFreeQueryTask extends PrioritizedRunnable {
    final CursorCallback callback;
    public ContactFirstFreeQueryTask(CursorCallback callback) {
        this.callback=callback;
    }
    @Override
    public void run() {
        String query = "SELECT * FROM contact WHERE type=? LIMIT 1";
        String[] args = {"0"};
        // The cursor is left open for the callback; ContactSetSelfTask is the task that deletes
        // old type-0 rows and then writes a new one.
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, args);
        callback.onResult(cursor);

    }

}
