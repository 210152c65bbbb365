/*
 * Sets syncState to 1 for the pack with the given pId, leaving its status unchanged and taking it
 * out of the syncState = 0 rows that PackCursorTask reads.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class PackStatusTask extends PrioritizedRunnable {
    final String pId;

    public PackStatusTask(String pid) {
        pId = pid;
    }


    @Override
    public final void run() {
        String query = "UPDATE " + "stickerPack" + " SET syncState =1 WHERE pId=?";
        String[] args = {pId};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
    }
}
