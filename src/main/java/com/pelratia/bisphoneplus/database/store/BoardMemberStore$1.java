/*
 * Queued task that empties the boardMember table; the null where-clause and arguments make the
 * delete match every row.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class BoardMemberStore$1 extends PrioritizedRunnable {
    @Override
    public final void run() {
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().delete("boardMember", null, null);
    }
}
