/*
 * Task that checks whether a contact id has a row in blockList and passes the answer to a required
 * callback as a Boolean.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import android.database.Cursor;

public final class IsBlockedTask extends PrioritizedRunnable {

    final long contactId;
    final Callback2 callback;

    public IsBlockedTask(long contactId, Callback2 callback) {
        this.contactId = contactId;
        this.callback = callback;
    }

    @Override
    public void run() {
        String query = "SELECT * FROM blockList WHERE cId=?";
        String[] selectionArgs = { String.valueOf(contactId) };
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, selectionArgs);
        // A null cursor is reported as not blocked.
        if (cursor == null) {
            callback.onResult(false);
            return;
        }
        // Any row count above zero means blocked, so duplicate entries still give true; the cursor
        // is closed before the callback runs.
        boolean isBlocked = cursor.getCount() > 0;
        cursor.close();
        callback.onResult(isBlocked);
    }
}
