/*
 * Removes the convSetting rows whose cId equals the given conversation id; the class and its
 * constructor are package-private, so only code in this package can create it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

final class ConvSettingDeleteTask extends PrioritizedRunnable {
    final long conversationId;

    ConvSettingDeleteTask(long id) {
        conversationId = id;
    }

    @Override
    public void run() {
        String query = "DELETE FROM convSetting WHERE cId=?";
        String[] params = {String.valueOf(conversationId)};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, params);
    }

}
