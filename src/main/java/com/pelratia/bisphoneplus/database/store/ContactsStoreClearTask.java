/*
 * Deletes contact rows of type 2 or 3, so rows set to type 2 by ContactsLphotoUpdateTask are
 * removed, while rows of type 0, 1 and 5 stay.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

final public class ContactsStoreClearTask extends PrioritizedRunnable {
    @Override
    public void run() {
        String sql = "DELETE FROM contact WHERE type=? OR type=?";
        String[] params = {"2", "3"};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql, params);
    }

}
