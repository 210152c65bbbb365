/*
 * Looks up the two boundary messages of one chat, the row with the highest seq and the row with
 * the lowest negative seq, and gives the open cursor to the callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class QueryEdgeSeqTask extends PrioritizedRunnable {
    final long chatId;
    final CursorCallback callback;

    public QueryEdgeSeqTask(long chatId,
                            CursorCallback callback) {

        this.chatId = chatId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Yields 0, 1 or 2 rows: seqs {-7, -2, 40} give the rows for 40 and -7. With no negative
        // seq the min subquery is NULL, which IN never matches, so only the max row returns. The
        // same chatId fills all three placeholders.
        String query =
                "SELECT * FROM msg WHERE cId=? AND seq IN ((SELECT max(seq) FROM msg WHERE cId=?) ," +
                        "(SELECT min(seq) FROM msg WHERE seq<0 AND cId=?))";
        String[] args = new String[]{String.valueOf(chatId), String.valueOf(chatId),
                String.valueOf(chatId)};

        Cursor cursor = DatabaseHelper.getInstance(Main.appContext)
                .openReadableDatabase().rawQuery(query, args);
        callback.onResult(cursor);

    }
}
