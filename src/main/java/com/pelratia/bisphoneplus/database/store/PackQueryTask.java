/*
 * Selects the stickerPack rows stored as installed and hands the open cursor to the callback,
 * which then owns it and must close it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class PackQueryTask extends PrioritizedRunnable {
    final CursorCallback callback;

    public PackQueryTask(CursorCallback callback) {
        this.callback = callback;
    }


    @Override
    public final void run() {
        // The stored status is the StickerPack constant minus one, matching the status - 1 that
        // StickerPackStore writes, so this query must apply the same offset.
        String selectPhoneList = "SELECT * FROM " + "stickerPack" +
                " WHERE status = " + (StickerPack.StickerPackStatus.INSTALLED - 1);
        Cursor packCursor = DatabaseHelper.getInstance(Main.appContext)
                .openReadableDatabase().rawQuery(selectPhoneList, null);
        callback.onResult(packCursor);
    }
}
