/*
 * Task that deletes the call rows whose seq is in the given list, then calls the optional
 * callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

public final class DeleteCallsTask extends PrioritizedRunnable {

    final List seqs;
    final Callback2 callback;

    public DeleteCallsTask(List seqs, Callback2 callback) {
        this.seqs = seqs;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Three seqs give "seq IN (?,?,?)"; an empty list makes placeholders throw, so nothing is
        // deleted, the callback is skipped, and QueueWorker logs the exception.
        String query = "DELETE FROM call WHERE seq IN (" + WriteQueue.placeholders(seqs.size()) + ")";
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, seqs.toArray());
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
