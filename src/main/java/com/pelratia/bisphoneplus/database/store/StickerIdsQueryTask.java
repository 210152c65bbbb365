/*
 * Fetches all sticker rows that belong to any of the given pack ids in one IN query and passes the
 * open cursor to the callback, which must close it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public final class StickerIdsQueryTask extends PrioritizedRunnable {
    /**
     * Raw list: every element must be a String, because toArray into a String[] throws
     * ArrayStoreException for any other type.
     */
    final ArrayList packIds;
    final CursorCallback callback;

    public StickerIdsQueryTask(ArrayList packIds, CursorCallback callback) {
        this.packIds = packIds;
        this.callback = callback;
    }

    @Override
    public void run() {
        // One marker per pack id, bound in list order.
        String sql = "SELECT * FROM sticker WHERE pId IN (" + WriteQueue.placeholders(packIds.size()) + ")";
        Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase()
                .rawQuery(sql, (String[]) packIds.toArray(new String[packIds.size()]));
        callback.onResult(cursor);
    }
}
