/*
 * Deletes the whole contents of the phone table with one unconditional statement and reports
 * nothing back, so callers get no signal when it has run.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class ContactsClearTask extends PrioritizedRunnable {
    @Override
    public void run() {
        // Removes every row of phone, as PhonesDeleteAllTask does.
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("DELETE FROM phone");
    }
}
