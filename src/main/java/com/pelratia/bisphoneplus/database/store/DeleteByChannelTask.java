/*
 * Queued task that removes all holes belonging to one channel by matching cId against the channel
 * id, which is bound as a string argument.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class DeleteByChannelTask extends PrioritizedRunnable{
    final long channelId;

    public DeleteByChannelTask(long channelId) {
        super();
        this.channelId = channelId;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("DELETE FROM hole WHERE cId=?", new String[]{String.valueOf(channelId)});
    }
}
