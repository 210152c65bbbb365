/*
 * Queued task that sets one subscriber's status on one board and resets that row's syncState to 0.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import core.bord.type.SubscriberState;

public final class BoardMemberStore$10 extends PrioritizedRunnable {
    final long boardId;
    final SubscriberState state;
    final long subscriberId;

    public BoardMemberStore$10(SubscriberState state, long boardId, long subscriberId) {
        super();
        this.state = state;
        this.boardId = boardId;
        this.subscriberId = subscriberId;
    }

    @Override
    public final void run() {
        // Resetting syncState to 0 returns the row to the set that the syncState=0 query selects.
        // The placeholders bind, in order, the status value, the board id and the subscriber id,
        // all as strings.
        String query = "UPDATE boardMember SET status=?,syncState=0 WHERE bId=? AND iId=?";
        String[] args = new String[3];
        args[0] = String.valueOf(this.state.getValue());
        args[1] = String.valueOf(this.boardId);
        args[2] = String.valueOf(this.subscriberId);
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, args);
    }
}
