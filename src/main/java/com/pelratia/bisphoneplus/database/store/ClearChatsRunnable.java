/*
 * Empties the chat table when run: delete with a null where clause and null arguments matches
 * every row, and its returned count of removed rows is not used.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;

public final class ClearChatsRunnable extends PrioritizedRunnable {
    @Override
    public final void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        db.delete("chat",
                null,
                null);
    }
}
