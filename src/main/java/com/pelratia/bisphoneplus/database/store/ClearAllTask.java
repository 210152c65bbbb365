/*
 * Queued task that removes every row of the hole table; a null where clause in delete matches all
 * rows, and nothing is reported back.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class ClearAllTask extends PrioritizedRunnable{
    @Override
    public void run() {
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().delete("hole", null, null);
    }
}
