/*
 * Reads stored board infos from a cursor on the background pool and removes from the given invite
 * list every invite whose board id belongs to a stored pending entry. It then passes each
 * remaining invite to BoardManager.onInvited. The list is edited in place, so the caller's list
 * also loses the filtered entries.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;

import core.bord.type.Invited;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drops invites whose boards are already pending in the local store and hands the rest to the manager.
 */
final class PendingInviteFilter implements CursorCallback {
    final BoardManager manager;
    final List invites;

    PendingInviteFilter(BoardManager manager, List invites) {
        this.manager = manager;
        this.invites = invites;
    }

    @Override
    public final void onResult(final Cursor cursor) {
        // The cursor is read inside the submitted task, so it has to stay open until the
        // background pool runs it.
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public final Object call() throws Exception {
                ArrayList boardInfos = BoardManager.readBoardInfos(cursor);
                List pendingIds = new ArrayList();

                // Collect IDs of pending invitations.
                for (BoardInfo2 info : (ArrayList<BoardInfo2>) boardInfos) {
                    if (info.lifecycle == BoardInfo2.BoardLifecycle.STATE_PENDING) {
                        pendingIds.add(info.boardId);
                    }
                }

                // Remove already-pending invites from processing list.
                for (int i = invites.size() - 1; i >= 0; i--) {
                    // Walking backwards keeps the indices of unvisited items valid after a
                    // removal. For example, invites for boards 5, 7, 5 with board 5 pending leave
                    // only the invite for board 7.
                    if (pendingIds.contains(((Invited) invites.get(i)).BID)) {
                        invites.remove(i);
                    }
                }

                // Process remaining new invites.
                if (invites.size() == 0) {
                    return null;
                }
                for (Invited invited : (List<Invited>) invites) {
                    manager.onInvited(invited);
                }
                return null;
            }
        });
    }
}
