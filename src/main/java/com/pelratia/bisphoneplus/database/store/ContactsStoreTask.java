/*
 * Marks a batch of contacts as type 1 by iId in one transaction and leaves the account's own
 * contact untouched.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

final public class ContactsStoreTask extends PrioritizedRunnable {
    final Long[] contactIds;


    public ContactsStoreTask(Long[] ids) {
        contactIds = ids;
    }

    @Override
    public void run() {
        SQLiteDatabase writableDb = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        String sql = "UPDATE contact SET type=1 WHERE iId=?1";
        // The statement is compiled once and reused; an id with no matching row changes nothing,
        // and an empty array commits an empty transaction.
        SQLiteStatement stat = writableDb.compileStatement(sql);
        try {
            writableDb.beginTransaction();
            for (Long id : contactIds) {
                // A null element throws while unboxing, which skips setTransactionSuccessful, so
                // endTransaction rolls back every update already made.
                if (UserAccount.getInstance().myContact.userId.longValue() != id.longValue()) {
                    stat.bindLong(1, id);
                    stat.execute();
                    stat.clearBindings();
                }
            }
            writableDb.setTransactionSuccessful();
        } finally {
            writableDb.endTransaction();
            stat.close();
        }
    }

}
