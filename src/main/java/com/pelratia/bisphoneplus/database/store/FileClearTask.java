/*
 * Deletes every row of the file table through delete with no where clause; unlike
 * FileClearCallbackTask, it reports nothing.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;

public final class FileClearTask extends PrioritizedRunnable {

    @Override
    public void run() {
        SQLiteDatabase writableDb = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        writableDb.delete("file", null, null);
    }

}
