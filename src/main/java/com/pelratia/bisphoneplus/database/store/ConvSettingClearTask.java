/*
 * Deletes every row of the convSetting table in one call, with no where clause and no callback, so
 * completion is never reported.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;

final public class ConvSettingClearTask extends PrioritizedRunnable {
    @Override
    public void run() {
        SQLiteDatabase writableDb = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        writableDb.delete("convSetting", null, null);
    }

}
