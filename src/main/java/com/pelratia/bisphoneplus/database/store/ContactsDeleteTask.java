/*
 * Marks phone rows whose iId is in the given array as type 4 instead of deleting them.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class ContactsDeleteTask extends PrioritizedRunnable {
    final String[] iIds;

    public ContactsDeleteTask(String[] iIds) {
        this.iIds = iIds;
    }

    @Override
    public void run() {
        // The number of markers from WriteQueue.placeholders has to equal iIds.length, because
        // execSQL binds the array to them in order.
        String sql = "UPDATE phone SET type=4 " + "WHERE iId IN (" + WriteQueue.placeholders(iIds.length) + ")";
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql, iIds);
    }
}
