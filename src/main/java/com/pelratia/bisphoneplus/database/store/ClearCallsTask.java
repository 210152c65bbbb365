/*
 * Worker-queue task that deletes every row of call, because a null where clause matches all rows,
 * and reports nothing back.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;

public final class ClearCallsTask extends PrioritizedRunnable {

    @Override
    public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        db.delete("call", null, null);
    }
}
