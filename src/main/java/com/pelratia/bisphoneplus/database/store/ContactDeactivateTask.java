/*
 * Rewrites one contact row as deactivated: its type becomes 5, its name becomes a fixed label and
 * its photo is cleared.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

final public class ContactDeactivateTask extends PrioritizedRunnable {
    final String name;

    public ContactDeactivateTask(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        String query = "UPDATE contact SET type=5,name=? , photo=NULL WHERE iId=?";
        // The constructor's value fills the second marker, iId, so it selects the row, while the
        // label fills name.
        String[] params = {"Deactivate account", name};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, params);

    }

}
