/*
 * Package-private queued task, used by HoleTable.saveHoles, that deletes hole rows whose _id is in
 * the given list; the IN clause is sized from ids.length and each id is bound as a string
 * argument.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

final class DeleteIdsTask extends PrioritizedRunnable{
    final String[] ids;

    DeleteIdsTask(String[] ids) {
        super();
        this.ids = ids;
    }

    @Override
    public void run() {
        String sql = "DELETE FROM hole WHERE _id IN (" + WriteQueue.placeholders(ids.length) + ")";
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(sql,ids);
    }
}
