/*
 * Queued read task that selects every boardMember row whose syncState is 0 and hands the resulting
 * cursor to the caller's callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class BoardMemberStore$3 extends PrioritizedRunnable {
    final CursorCallback boardCursor;

    public BoardMemberStore$3(CursorCallback boardCursor) {
        super();
        this.boardCursor = boardCursor;
    }

    @Override
    public final void run() {
        String query = "SELECT * FROM boardMember WHERE syncState=?";
        String[] args = new String[1];
        args[0] = "0";
        SQLiteDatabase database = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase();
        Cursor cursor = database.rawQuery(query, args);
        // The cursor is not closed here, so once run returns, the callback holds it open and must
        // close it.
        this.boardCursor.onResult(cursor);
    }
}
