/*
 * Task that fetches the call row with the smallest seq and passes the open cursor to the callback,
 * which must close it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class ReadFirstCallTask extends PrioritizedRunnable {

    final CursorCallback callback;

    public ReadFirstCallTask(CursorCallback cursorCallback) {
        callback = cursorCallback;
    }

    @Override
    public void run() {
        // On an empty table, the cursor has no rows instead of being null.
        Cursor cursor =
            DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT * FROM call ORDER BY seq ASC LIMIT 1", null);
        callback.onResult(cursor);
    }
}
