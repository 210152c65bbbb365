/*
 * Upserts a list of MuteSetting objects into convSetting within one transaction, reusing a single
 * compiled statement.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

final class ConvSettingSaveTask extends PrioritizedRunnable {
    /**
     * The list is a raw List, so run casts each element to MuteSetting; an element of any other
     * type throws ClassCastException and rolls the batch back.
     */
    final List settings;


    ConvSettingSaveTask(List list) {
        settings = list;
    }

    @Override
    public void run() {
        SQLiteDatabase writableDb = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        String sql = " INSERT OR REPLACE INTO convSetting(cId,notifPolicy,notifPriority,notifUntilH,ledColor) VALUES (?1,?2,?3,?4,?5)";
        SQLiteStatement stat = writableDb.compileStatement(sql);
        try {
            writableDb.beginTransaction();
            for (Object item : settings) {
                MuteSetting setting = (MuteSetting) item;
                // The timestamp fills cId, and INSERT OR REPLACE replaces any existing row that
                // conflicts on a unique column.
                stat.bindLong(1, setting.timestamp);
                stat.bindLong(2, setting.policy.getValue());
                // notifyLevel and notifyScope are stored one lower, in notifPriority and ledColor,
                // so a notifyLevel of 1 is saved as 0.
                stat.bindLong(3, setting.notifyLevel - 1);
                stat.bindLong(4, setting.muteHours);
                stat.bindLong(5, setting.notifyScope - 1);
                stat.execute();
                stat.clearBindings();

            }
            writableDb.setTransactionSuccessful();
        } finally {
            writableDb.endTransaction();
            stat.close();
        }
    }


}
