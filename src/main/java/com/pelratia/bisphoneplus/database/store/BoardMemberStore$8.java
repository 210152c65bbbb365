/*
 * Queued task that deletes a board's member rows whose role is any of the given roles, using one
 * IN clause sized to the list.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import core.bord.type.SubscriberRole;

import java.util.List;

public final class BoardMemberStore$8 extends PrioritizedRunnable {
    final long boardId;
    final List roles;

    public BoardMemberStore$8(List roles, long boardId) {
        super();
        this.roles = roles;
        this.boardId = boardId;
    }

    @Override
    public final void run() {
        String query = "DELETE FROM boardMember WHERE bId=? AND role IN (" + WriteQueue.placeholders(this.roles.size()) + ")";
        // Slot 0 holds the board id for bId=?, and slots 1 to n hold the roles, so a list of two
        // roles gives an array of length 3.
        String[] args = new String[this.roles.size() + 1];
        args[0] = String.valueOf(this.boardId);
        int i = 0;
        while (i < this.roles.size()) {
            int next = i + 1;
            // Each role lands one slot after its list index; for example, roles.get(0) fills
            // args[1].
            args[next] = String.valueOf(((SubscriberRole)this.roles.get(i)).getValue());
            i = next;
        }
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
    }
}
