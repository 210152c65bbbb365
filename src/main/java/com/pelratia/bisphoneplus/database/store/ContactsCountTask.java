/*
 * Counts the rows of the phone table and tells the callback only whether that count is zero, not
 * the count itself.
 */
package com.pelratia.bisphoneplus.database.store;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class ContactsCountTask extends PrioritizedRunnable {
    final Callback2<Boolean> callback;

    public ContactsCountTask(Callback2<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().rawQuery("SELECT count(*) FROM phone", null);
        // count(*) always yields exactly one row, even on an empty table, so moveToFirst succeeds
        // and column 0 holds the number.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // For example, a count of 0 passes true and a count of 7 passes false.
        callback.onResult(count == 0);
    }
}
