/*
 * Fetches one page of a board's joined members with their contacts, ordered by member iId, and
 * passes the cursor to the callback. Paging goes by key rather than by offset: each call returns
 * up to 100 members whose iId is greater than afterMemberId.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import core.bord.type.SubscriberState;

public final class JoinedMembersPageQuery extends PrioritizedRunnable {
    /**
     * Exclusive lower bound. For example, 0 gives the first page, and passing the last iId of that
     * page gives the next 100.
     */
    final long afterMemberId;
    final long boardId;
    final CursorCallback callback;
    /**
     * Appended into the SQL as the LIMIT instead of being bound as an argument.
     */
    final int pageSize = 100;

    public JoinedMembersPageQuery(long boardId, long afterMemberId, CursorCallback callback) {
        this.boardId = boardId;
        this.afterMemberId = afterMemberId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String[] args = new String[]{String.valueOf(SubscriberState.JOINED.getValue()), String.valueOf(this.boardId), String.valueOf(this.afterMemberId)};
        this.callback.onResult(DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT boardMember.bId AS mbId, boardMember.iId AS miId, boardMember.role AS mrole, boardMember.status AS mstatus, boardMember.syncState AS msyncState, contact.iId AS uIId, contact.pId AS cPId, contact.name AS cName, contact.lphoto AS cLPhoto, contact.photo AS cPhoto, contact.type AS cType, contact.nog AS cNOG FROM boardMember LEFT JOIN contact ON miId=uIId WHERE boardMember.status=? AND boardMember.bId=? AND boardMember.iId>? ORDER BY boardMember.iId LIMIT "
                + this.pageSize, args));
    }
}
