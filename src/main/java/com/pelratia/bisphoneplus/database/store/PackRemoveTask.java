/*
 * Marks one sticker pack as removed instead of deleting its row. status becomes the REMOVED
 * constant minus one and syncState is reset to 0, which puts the pack back among the rows
 * PackCursorTask returns.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class PackRemoveTask extends PrioritizedRunnable {
    final String pId;

    public PackRemoveTask(String pid) {
        pId = pid;
    }


    @Override
    public final void run() {
        String query = "UPDATE " + "stickerPack" + " SET syncState=0 , status=" + (StickerPack.StickerPackStatus.REMOVED - 1) + " WHERE pId=?";
        String[] args = {pId};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
    }
}
