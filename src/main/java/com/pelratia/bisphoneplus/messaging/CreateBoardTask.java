/*
 * Finishes board creation on a background thread. It builds a SubscriberInfo from the saved board
 * event and entry, registers it with the owner's BoardManager, reports the board id to the owner's
 * callback, and then joins the board as leader.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.UserAccount;

import java.util.concurrent.Callable;

final class CreateBoardTask implements Callable {
    final CreateBoardCallback callback;

    CreateBoardTask(CreateBoardCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        return createBoardAndNotify();
    }

    private Void createBoardAndNotify() throws Exception {
        // The record is seeded with the event's changeSeq, and its contact is the current user's
        // own contact.
        SubscriberInfo info = new SubscriberInfo(callback.joinChain.boardEvent.changeSeq);
        info.subscriber = callback.joinChain.boardInfo;
        info.subscriberStatus = callback.joinChain.boardEvent;
        info.contact = UserAccount.getInstance().myContact;
        info.mute = BoardManager.newBoardSeq(callback.joinChain.board.BID.longValue());
        // The board is put into the manager before onSuccess fires, so a caller that reacts to
        // success can already find it.
        callback.joinChain.owner.boardManager.updateBoard(info, true);
        callback.joinChain.owner.callback.onSuccess(callback.joinChain.board.BID);
        // Joining as leader happens only after success has been reported.
        BoardSubscriberManager.getInstance().joinAsLeader(callback.joinChain.board.BID);
        return null;
    }
}
