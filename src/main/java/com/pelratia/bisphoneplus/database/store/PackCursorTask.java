/*
 * Loads the sticker packs whose syncState is 0 and passes the open cursor straight to the
 * callback, on the thread running the task. The task never closes the cursor, so the callback owns
 * it and must close it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class PackCursorTask extends PrioritizedRunnable {
    final CursorCallback callback;

    public PackCursorTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Cursor phoneCursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT * FROM " + "stickerPack" + " WHERE "
                + "syncState" +
                "=0", null);
        callback.onResult(phoneCursor);
    }
}
