/*
 * Replaces the type-0 contact rows with one row keyed by the given userId, stores the phone number
 * in account preferences, and then reports completion. The delete runs before the insert so that
 * earlier type-0 rows with a different iId do not stay beside the new one.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

final public class ContactSetSelfTask extends PrioritizedRunnable {
    final Callback2 callback;
    final long userId;
    final String phoneNumber;


    public ContactSetSelfTask(long userId, String phoneNumber, Callback2 callback) {
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.callback = callback;
    }

    @Override
    public void run() {
        String sql = "DELETE FROM contact WHERE type=?";
        String[] params = {"0"};
        String query = "INSERT OR REPLACE INTO contact (iId,type) values(" + userId + ",0) ;";

        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql, params);
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query);
        PreferenceScope.ACCOUNT.putString("phoneNumber", phoneNumber);
        // The callback is called without a null check, so callers must pass one; it receives null.
        callback.onResult(null);
    }

}
