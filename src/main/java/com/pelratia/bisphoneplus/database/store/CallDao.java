/*
 * Queues a delete on the call table and then calls the callback, which is required because it is
 * invoked with no null check.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class CallDao {

    public static void clearCalls(boolean onlyWithSeq, Callback2<Void> callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // true gives "DELETE FROM call WHERE seq > 0;", which keeps rows whose seq is zero
                // or less; false gives "DELETE FROM call;", which clears every row.
                String query = "DELETE FROM call" + (onlyWithSeq ? " WHERE seq > 0" : "") + ";";
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query);
                callback.onResult(null);
            }
        });
    }
}
