/*
 * Removes any chat row whose cId equals the chatId captured at construction, passing it as a bound
 * string argument rather than splicing it into the SQL.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class DeleteChatRunnable extends PrioritizedRunnable {

    final long chatId;

    public DeleteChatRunnable(long chatId) {
        this.chatId = chatId;
    }

    @Override
    public final void run() {
        String[] args = {String.valueOf(chatId)};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("DELETE FROM chat WHERE cId=?", args);
    }
}
