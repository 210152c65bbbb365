/*
 * Writes cId, photo and version back to existing phone rows, keyed by _id, for a list of
 * PhoneEntity objects. It reuses one compiled statement inside a single transaction and skips
 * entries whose defaultStatusId is negative, since those have no row key.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class ContactsVersionUpdateTask extends PrioritizedRunnable {
    /**
     * Raw list: each element is cast to PhoneEntity. Any other element type throws
     * ClassCastException, and the whole batch is rolled back.
     */
    final List phones;

    public ContactsVersionUpdateTask(List phones) {
        this.phones = phones;
    }

    @Override
    public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        SQLiteStatement statement = db.compileStatement(" UPDATE phone SET cId =?1,photo =?2,version =?3 WHERE _id=?4");
        try {
            db.beginTransaction();
            for (Object phone : phones) {
                PhoneEntity phoneEntity = (PhoneEntity) phone;
                // defaultStatusId is the _id bound to ?4, so a negative value means there is no
                // row to update.
                if (phoneEntity.defaultStatusId >= 0) {
                    statement.bindLong(4, phoneEntity.defaultStatusId);
                    if (phoneEntity.contactId == null) statement.bindNull(1);
                    else statement.bindLong(1, phoneEntity.contactId);
                    // A negative avatar stores NULL in photo. For example, -1 clears the photo,
                    // while 0 and above are stored as they are.
                    if (phoneEntity.avatar >= 0) statement.bindLong(2, phoneEntity.avatar);
                    else statement.bindNull(2);
                    statement.bindLong(3, phoneEntity.version);
                    statement.execute();
                    statement.clearBindings();
                } else {
                    statement.clearBindings();
                }
            }
            // Marked successful only after the loop completes, so an exception on any entry undoes
            // every update in the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
    }
}
