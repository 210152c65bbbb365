/*
 * Runs as a prioritized job that empties the phone table through the shared database helper's
 * writable database.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

/**
 * Deletes every phone row.
 */
public final class PhonesDeleteAllTask extends PrioritizedRunnable {
    @Override
    public void run() {
        // The null selection and arguments put no condition on the delete, and the returned row
        // count is not used.
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().delete("phone", null, null);
    }
}
