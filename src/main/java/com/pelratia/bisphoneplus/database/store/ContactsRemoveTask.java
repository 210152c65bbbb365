/*
 * Detaches a phone number from its iId by setting iId to NULL and type to 4 on every row with that
 * number, without removing the rows.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class ContactsRemoveTask extends PrioritizedRunnable {
    final String phone;

    public ContactsRemoveTask(String phone) {
        this.phone = phone;
    }

    @Override
    public void run() {
        String sql = "UPDATE phone SET type=4, iId=NULL WHERE phone=?";
        // The number is bound as an argument, so its characters are matched literally rather than
        // read as SQL.
        String[] args = new String[]{phone};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql, args);
    }
}
