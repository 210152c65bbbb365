/*
 * Looks up the contact rows whose pId equals the given phone id and hands the raw cursor to the
 * callback when the task runs.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

final public class ContactByPhoneQueryTask extends PrioritizedRunnable {

    final String phoneId;
    final CursorCallback callback;

    public ContactByPhoneQueryTask(String phoneId, CursorCallback result) {
        this.phoneId = phoneId;
        callback = result;
    }

    @Override
    public void run() {
        String query = "SELECT * FROM contact WHERE pId=?";
        String[] ids = {phoneId};
        // The cursor is never closed here, so the callback owns it, including when no row matches.
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, ids);
        callback.onResult(cursor);
    }

}
