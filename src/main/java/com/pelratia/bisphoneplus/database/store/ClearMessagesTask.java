/*
 * Removes every message row of every chat when run, and reports completion to no caller.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;

public final class ClearMessagesTask extends PrioritizedRunnable {
    @Override
    public void run() {
        SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext)
                .openWritableDatabase();
        // A null where clause with null arguments matches all rows, so the table is emptied but
        // kept.
        database.delete("msg", null, null);
    }
}
