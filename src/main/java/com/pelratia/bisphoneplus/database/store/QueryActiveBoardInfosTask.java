/*
 * Task that selects the boardInfo rows whose stored state is one of eight BoardLifecycle values,
 * then passes the open cursor to the callback, which must close it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class QueryActiveBoardInfosTask extends PrioritizedRunnable {

    final CursorCallback callback;

    public QueryActiveBoardInfosTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // States are compared by ordinal because saveBoardInfos writes lifecycle.ordinal() into
        // the state column; the ordinals go in as string arguments.
        String[] args = {
            String.valueOf(BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE.ordinal()),
            String.valueOf(BoardInfo2.BoardLifecycle.STATE_PENDING.ordinal()),
            String.valueOf(BoardInfo2.BoardLifecycle.STATE_JOINING.ordinal()),
            String.valueOf(BoardInfo2.BoardLifecycle.STATE_LEAVING.ordinal()),
            String.valueOf(BoardInfo2.BoardLifecycle.STATE_CLOSING.ordinal()),
            String.valueOf(BoardInfo2.BoardLifecycle.STATE_OPENING.ordinal()),
            String.valueOf(BoardInfo2.BoardLifecycle.STATE_DELETING.ordinal()),
            String.valueOf(BoardInfo2.BoardLifecycle.STATE_REJECTING.ordinal())
        };
        // Eight arguments yield eight comma-separated ?s, which keeps the IN list the same length
        // as args.
        String placeholders = WriteQueue.placeholders(args.length);
        String sql = "SELECT * FROM boardInfo WHERE state IN (" + placeholders + ")";
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(sql, args);
        callback.onResult(cursor);
    }
}
