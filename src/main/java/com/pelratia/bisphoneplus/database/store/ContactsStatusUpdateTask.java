/*
 * Sets status to 5 on every phone row whose number is in the given array, using one UPDATE with a
 * bound IN list.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class ContactsStatusUpdateTask extends PrioritizedRunnable {
    final String[] phones;

    public ContactsStatusUpdateTask(String[] phones) {
        this.phones = phones;
    }

    @Override
    public void run() {
        // One marker per number, bound in array order. A null array throws here, before any SQL
        // runs.
        String sql = "UPDATE phone SET status=5 WHERE phone IN (" + WriteQueue.placeholders(phones.length) + ")";
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql, phones);
    }
}
