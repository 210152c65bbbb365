/*
 * Sets type to 1 on the contact row whose iId matches the given id; if no row matches, nothing
 * changes.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

final public class ContactTypeResetTask extends PrioritizedRunnable {
    final Long contactId;

    public ContactTypeResetTask(Long id) {
        contactId = id;
    }

    @Override
    public void run() {
        String query = "UPDATE contact SET type=1 WHERE iId=?";
        // A null id throws here, when the task runs, not when it is constructed.
        String[] params = {contactId.toString()};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, params);

    }

}
