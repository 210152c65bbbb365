/*
 * Selects phone rows of type 4 or type 2, sorted by phone number, and hands the open cursor to the
 * callback, which must close it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class ContactsTypeQueryTask extends PrioritizedRunnable {
    final CursorCallback callback;

    public ContactsTypeQueryTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The two values fill the two markers in order. Because the conditions are joined by OR,
        // swapping them gives the same rows.
        String[] args = new String[]{"4", "2"};
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT * FROM phone WHERE type=? OR type=? ORDER BY phone", args);
        callback.onResult(cursor);
    }
}
