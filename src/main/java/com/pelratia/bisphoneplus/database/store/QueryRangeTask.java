/*
 * Queued query for holes of one channel lying within a sequence window, the mirror of
 * HoleTable.queryHoles with the comparisons reversed; the resulting cursor goes to the callback
 * without being closed.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class QueryRangeTask extends PrioritizedRunnable{
    final Long maxEndSeq;
    final Long minStartSeq;
    final long channelId;
    final CursorCallback callback;

    public QueryRangeTask(Long maxEndSeq, Long minStartSeq, long channelId, CursorCallback callback) {
        super();
        this.maxEndSeq = maxEndSeq;
        this.minStartSeq = minStartSeq;
        this.channelId = channelId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // With maxEndSeq 50 and minStartSeq 30 the filter is cId=? AND (eSeq<=50 AND sSeq>=30), so
        // only holes fully inside 30..50 match; with one bound given, only that comparison is
        // used.
        String sql = "SELECT * FROM hole WHERE cId=? AND (";
        if (maxEndSeq!=null) {
            sql = "SELECT * FROM hole WHERE cId=? AND (eSeq<=" + maxEndSeq + " ";
            if (minStartSeq!=null) sql+="AND ";
        }
        if (minStartSeq!=null) sql+="sSeq>="+minStartSeq;
        sql+=") ORDER BY sSeq ASC ";

        SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase();
        Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(channelId)});
        callback.onResult(cursor);
    }
}
