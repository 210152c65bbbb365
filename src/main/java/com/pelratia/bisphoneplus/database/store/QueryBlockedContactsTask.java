/*
 * Task that reads blocked ids joined with their contact rows and passes the open cursor to the
 * callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class QueryBlockedContactsTask extends PrioritizedRunnable {

    final CursorCallback callback;

    public QueryBlockedContactsTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Because the match is in WHERE rather than ON, a blocked id with no contact row is left
        // out of the result.
        String sql = "SELECT * FROM blockList LEFT JOIN contact WHERE blockList.cId = contact.iId;";
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(sql, null);
        callback.onResult(cursor);
    }
}
