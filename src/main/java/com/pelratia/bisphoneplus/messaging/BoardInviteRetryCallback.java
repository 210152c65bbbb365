/*
 * Receives the board for an invite. When the board is non-null, it loads the contact for the
 * invite's subject id and chains InviteRetrySubscriberCallback, step for step like
 * BoardInviteCallback does with its own follow-up callback.
 */
package com.pelratia.bisphoneplus.messaging;


import core.bord.type.Board;
import core.bord.type.Invited;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class BoardInviteRetryCallback implements Callback2 {
    final BoardManager manager;
    final Invited invite;

    BoardInviteRetryCallback(BoardManager manager, Invited invite) {
        this.manager = manager;
        this.invite = invite;
    }

    @Override
    public final void onResult(Object entry) {
        Board board = (Board) entry;
        // A null board stops the chain, so nothing is stored or notified.
        if (board != null) {
            ContactManager.getInstance().loadContact(invite.subjectIID, new InviteRetrySubscriberCallback(this, board));
        }
    }
}
