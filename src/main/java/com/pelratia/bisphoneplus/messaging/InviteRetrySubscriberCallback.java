/*
 * Records a received group invitation once both the board and the contact lookup have returned. It
 * creates a stub contact if none exists, builds a board entry in the invited lifecycle plus an
 * action event, and updates the manager's copy. It then saves both to the database stores and
 * raises a group-invitation notification. The steps match InviteSubscriberCallback and differ only
 * in the retry list types handed to the contact manager and stores.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2.BoardLifecycle;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage.Status;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.bord.type.Board;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSeq;
import core.bord.type.SubscriberState;
import core.comn.type.MsgType;

final class InviteRetrySubscriberCallback implements Callback2 {
    final BoardInviteRetryCallback parent;
    final Board board;

    InviteRetrySubscriberCallback(BoardInviteRetryCallback parent, Board board) {
        this.parent = parent;
        this.board = board;
    }

    @Override
    public final void onResult(Object entry) {
        ContactEntity ce = (ContactEntity) entry;
        // A null result means no contact is known for the invite's subject id. A stub with that id
        // and type 1 is registered and saved, so the notification below receives a non-null
        // contact.
        if (ce == null) {
            ce = new ContactEntity();
            ce.userId = parent.invite.subjectIID;
            ce.type = 1;
            ContactManager.getInstance().addContacts(new RetrySubjectIdList(this));
            ContactManager.getInstance().updateContact(ce, true, null);
        }

        BoardInfo2 iEntry = parent.manager.toBoardEntry(board);
        // The subscriber seq is built from the values 0, 1, 1. newBoardSeq below derives the board
        // seq from the invite's board id, which must be non-null because it is unboxed.
        BoardEvent iRecord = BoardManager.toBoardRecord(board, new SubscriberSeq(Long.valueOf(0L), Long.valueOf(1L), Long.valueOf(1L)));
        iEntry.role = SubscriberRole.MEMBER;
        iEntry.lifecycle = BoardLifecycle.STATE_INVITED;
        iRecord.type = MsgType.ACTION;
        iRecord.kind = Status.RECEIVED;
        iRecord.setSubscriberState(SubscriberState.JOINED);
        iRecord.setObjectId(parent.invite.objectIID);
        iRecord.setSourceId(parent.invite.subjectIID);
        SubscriberInfo iSubscriberInfo = new SubscriberInfo(iEntry, iRecord, BoardManager.newBoardSeq(parent.invite.BID.longValue()), null);
        // The manager's copy is updated before both saves, and the notification is raised last
        // with the found or stub contact.
        parent.manager.updateBoard(iSubscriberInfo, true);
        BoardInfoDao.saveBoardInfos(new RetryItemList(this, iSubscriberInfo), null);
        BoardDao.saveBoards(new RetrySubscriberList(this, iSubscriberInfo), null);
        NotificationGenerator.getInstance().notifyGroupInvitation(parent.invite, ce, ConversationType.GROUP);
    }
}
