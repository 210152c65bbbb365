/*
 * Empties the pendingChatReq table when run; the null where clause passed to delete matches every
 * row, so every pending request of every chat and conversation type is removed.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;

public final class ClearPendingRequestsRunnable extends PrioritizedRunnable {
    @Override
    public final void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        db.delete("pendingChatReq",
                null,
                null);
    }
}
