/*
 * Reassigns every message of the old chat id to the new chat id in one UPDATE, then calls the
 * callback with null.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class UpdateConversationIdTask extends PrioritizedRunnable {
    final Long newChatId;
    final long oldChatId;
    final Callback2 callback;

    public UpdateConversationIdTask(final Long newChatId,
                                    final long oldChatId,
                                    final Callback2 callback) {
        this.newChatId = newChatId;

        this.oldChatId = oldChatId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // With old 12 and new 34, every row of chat 12 becomes a row of chat 34, next to any rows
        // already under 34, and an old id with no rows changes nothing.
        String updateSql = "UPDATE msg SET cId=? WHERE cId=?";
        String[] whereArg = new String[]{String.valueOf(newChatId),
                String.valueOf(oldChatId)};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase()
                .execSQL(updateSql, whereArg);
        // Reached only after execSQL returns, so the callback is skipped when the update throws.
        callback.onResult(null);
    }
}
