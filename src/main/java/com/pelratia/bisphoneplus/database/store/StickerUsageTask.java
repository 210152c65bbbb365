/*
 * Stamps one sticker, found by pack id and sticker id, with the current time as its usageTime,
 * which is the column StickerReloadTask sorts by.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class StickerUsageTask extends PrioritizedRunnable {
    final String packId;
    final int stickerId;

    public StickerUsageTask(String packId, int stickerId) {
        this.packId = packId;
        this.stickerId = stickerId;
    }

    @Override
    public void run() {
        // The time is taken when run executes, not when the task is created, and it is
        // concatenated as a number. The two ids are bound as strings.
        String sql = "UPDATE sticker SET usageTime=" + System.currentTimeMillis() + " WHERE pId=? AND sId=?";
        String[] args = new String[]{packId, String.valueOf(stickerId)};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql, args);
    }
}
