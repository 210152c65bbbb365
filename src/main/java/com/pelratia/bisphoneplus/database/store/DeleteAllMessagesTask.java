/*
 * Deletes every row of the msg table with a raw DELETE statement, then tells the stored callback,
 * passing null, that the work is done.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class DeleteAllMessagesTask extends PrioritizedRunnable {
    final Callback2 callback;

    public DeleteAllMessagesTask(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String deleteQuery = "DELETE FROM msg;";
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase()
                .execSQL(deleteQuery);
        // Reached only after execSQL returns, so a failed delete never reaches the callback.
        callback.onResult(null);
    }
}
