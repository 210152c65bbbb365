/*
 * Selects the phone rows whose status is 3 and passes the open cursor to the callback, which must
 * close it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class ContactsStatusQueryTask extends PrioritizedRunnable {
    final CursorCallback callback;

    public ContactsStatusQueryTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String[] args = new String[]{"3"};
        // The query has no ORDER BY, so callers must not rely on any row order.
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT * FROM phone WHERE status=?", args);
        callback.onResult(cursor);
    }
}
