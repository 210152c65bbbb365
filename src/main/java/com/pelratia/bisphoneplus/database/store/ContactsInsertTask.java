/*
 * Despite inserting nothing, reads every phone row sorted by the phone column and gives the open
 * cursor to the callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class ContactsInsertTask extends PrioritizedRunnable {
    final CursorCallback callback;

    public ContactsInsertTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT * FROM phone ORDER BY phone", null);
        // The cursor is left open here, so the callback has to close it once it has finished
        // reading.
        callback.onResult(cursor);
    }
}
