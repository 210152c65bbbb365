/*
 * Links phone rows, found by iId, to a cId and a photo and sets their type to 2. It walks three
 * parallel arrays index by index inside one transaction and skips the row that carries the current
 * user's own id.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class ContactsLinkTask extends PrioritizedRunnable {
    final String[] iIds;
    final String[] cIds;
    final String[] photos;

    /**
     * The parameter order (cIds, iIds, photos) differs from the field order, so callers must pass
     * the arrays in this order.
     */
    public ContactsLinkTask(String[] cIds, String[] iIds, String[] photos) {
        this.iIds = iIds;
        this.cIds = cIds;
        this.photos = photos;
    }

    @Override
    public void run() {
        // Exits silently unless all three arrays are non-null, non-empty and the same length,
        // because entry i of each belongs to the same update.
        if (cIds == null || iIds == null || photos == null || cIds.length == 0 || iIds.length != cIds.length || cIds.length != photos.length)
            return;

        SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        // Numbered markers: ?1 is the cId, ?2 the photo and ?3 the iId that picks the row. They
        // are bound again for each index.
        SQLiteStatement updateStatement = db.compileStatement("UPDATE phone SET cId=?1 , photo =?2 , type=2 WHERE iId=?3");
        try {
            db.beginTransaction();
            for (int i = 0, len = iIds.length; i < len; i++) {
                // skip the current user's own entry
                if (UserAccount.getInstance().myContact.userId.longValue() != Long.valueOf(iIds[i]).longValue()) {
                    updateStatement.bindString(1, cIds[i]);
                    updateStatement.bindString(2, photos[i]);
                    updateStatement.bindString(3, iIds[i]);
                    updateStatement.execute();
                    updateStatement.clearBindings();
                }
            }
            // Reached only after every index has been handled. A non-numeric iId makes
            // Long.valueOf throw first, and endTransaction then rolls back every update made so
            // far.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateStatement.close();
        }
    }
}
