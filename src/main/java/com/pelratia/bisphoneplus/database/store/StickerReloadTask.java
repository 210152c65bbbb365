/*
 * Loads the stickers with the newest usageTime first, capped at 25 rows, and hands the open cursor
 * to the callback, which must close it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class StickerReloadTask extends PrioritizedRunnable {
    /**
     * Joined into the SQL text rather than bound. When the table holds fewer than 25 stickers, all
     * of them are returned.
     */
    final int limit = 25;
    final CursorCallback callback;

    public StickerReloadTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String sql = "SELECT * FROM sticker ORDER BY usageTime DESC LIMIT " + limit;
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(sql, null);
        callback.onResult(cursor);
    }
}
