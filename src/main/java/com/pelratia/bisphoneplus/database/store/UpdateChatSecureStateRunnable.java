/*
 * Sets only the secureState column of the chat row whose cId equals chatId, storing secureState
 * minus one, the same shift updateChatSecurity uses; for example, state 2 is stored as 1.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class UpdateChatSecureStateRunnable extends PrioritizedRunnable {

    final int secureState;
    final long chatId;

    public UpdateChatSecureStateRunnable(int secureState, long chatId) {
        this.secureState = secureState;
        this.chatId = chatId;
    }

    @Override
    public final void run() {
        String[] args = {String.valueOf(secureState - 1), String.valueOf(chatId)};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL("UPDATE chat SET secureState=? WHERE cId=?", args);
    }
}
