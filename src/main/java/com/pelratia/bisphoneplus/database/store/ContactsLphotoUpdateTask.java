/*
 * Sets lphoto and marks type 2 on a batch of contact rows in one transaction, pairing each id with
 * the photo at the same index.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

final public class ContactsLphotoUpdateTask extends PrioritizedRunnable {
    /**
     * contactIds and photos are parallel arrays, so photos must be at least as long as contactIds
     * or indexing past its end throws.
     */
    final String[] contactIds;
    final String[] photos;


    public ContactsLphotoUpdateTask(String[] ids, String[] photos) {
        contactIds = ids;
        this.photos = photos;
    }

    @Override
    public void run() {
        SQLiteDatabase writableDb = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        String sql = "UPDATE contact SET lphoto =?1 , type=2 WHERE iId=?2";
        SQLiteStatement stat = writableDb.compileStatement(sql);
        try {
            writableDb.beginTransaction();
            int i = 0;
            for (String item : contactIds) {
                // Each id is parsed as a long so the account's own contact can be skipped; a
                // non-numeric id throws, and the whole batch rolls back.
                if (UserAccount.getInstance().myContact.userId.longValue() != Long.valueOf(contactIds[i]).longValue()) {
                    // For ids {"5","9"} and photos {"a", null}, row 5 gets lphoto "a" and row 9
                    // gets NULL, and both get type 2.
                    if (photos[i] != null) {
                        stat.bindString(1, photos[i]);
                    } else {
                        stat.bindNull(1);
                    }
                    stat.bindString(2, item);
                    stat.execute();
                    stat.clearBindings();
                }
                i++;
            }
            writableDb.setTransactionSuccessful();
        } finally {
            writableDb.endTransaction();
            stat.close();
        }
    }

}
