/*
 * Deletes every row of the stickerPack table when run; the sticker table and the table schema are
 * left untouched.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.database.SQLiteDatabase;

public final class PackClearTask extends PrioritizedRunnable {


    @Override
    public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
        db.delete("stickerPack", null, null);
    }
}
