/*
 * Empties the file table with a raw DELETE and then calls the callback with null once the
 * statement has run.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;

final public class FileClearCallbackTask extends PrioritizedRunnable {
    final Callback2 callback;

    public FileClearCallbackTask(Callback2 result) {
        callback = result;
    }

    @Override
    public void run() {
        SQLiteDatabase writableDb = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        writableDb.execSQL("DELETE FROM file;");
        // There is no null check, so a null callback throws after the rows are already deleted.
        callback.onResult(null);
    }

}
