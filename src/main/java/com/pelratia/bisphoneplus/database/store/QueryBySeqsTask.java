/*
 * Fetches the rows of one chat whose seq is among the given strings and passes the open cursor to
 * the callback. The constructor only stores its arguments; the query runs when the task is run.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class QueryBySeqsTask extends PrioritizedRunnable {
    final long chatId;
    final String[] seqArgs;
    final CursorCallback callback;

    public QueryBySeqsTask(long chatId,
                           String[] seqArgs,
                           CursorCallback callback) {
        this.chatId = chatId;
        this.seqArgs = seqArgs;
        this.callback = callback;
    }

    @Override
    public void run() {

        // chatId is a long, so concatenation yields only digits and an optional minus sign. The
        // seq strings are bound, and their count sets the number of placeholders.
        String query = "SELECT * FROM msg WHERE cId=" +
                String.valueOf(chatId) +
                " AND seq IN (" +
                WriteQueue.placeholders(seqArgs.length) + ")";
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext)
                .openReadableDatabase().rawQuery(query, seqArgs);
        callback.onResult(cursor);
    }
}
