/*
 * Handles the reply to a subscribe request for one board. Failures end the handling, and only some
 * of them are logged. A Subscription reply rebuilds the cached board's event and entry as a
 * received JOIN, saves both, and updates BoardManager. If the board's sequence and updatedAt
 * differ, it records a message hole and fetches the timeline for that gap. Last, it stores the
 * user's own membership and asks for the board's subscribers.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore;
import com.pelratia.bisphoneplus.database.store.HoleTable;
import com.pelratia.bisphoneplus.model.MessageQuery;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.squareup.wire.Message;

import core.bord.func.RetrieveMsgTL;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;
import core.bord.type.Subscription;
import core.bord.type.TLQuery;
import core.comn.type.ActionType;
import core.comn.type.Failure;
import core.comn.type.MsgType;

final class SubscriptionHandler extends MessageSender {
    final BoardManager manager;
    final long boardId;

    SubscriptionHandler(BoardManager manager, long boardId) {
        this.manager = manager;
        this.boardId = boardId;
    }

    @Override
    public final void send(Message message, Runnable runnable) {
        SubscriberSnapshot snapshot;

        // The runnable runs before any reply is examined.
        runnable.run();
        if (message instanceof Failure) {
            Failure failure = (Failure) message;
            // only these failure codes (by ordinal) are logged
            switch (failure.code.ordinal()) {
                case 5:
                case 22:
                case 25:
                case 23:
                case 8:
                    Main.logger.error("Error happened " + failure.code);
                    return;
                default:
                    return;
            }
        }
        // Any other non-Subscription reply is ignored without a callback.
        if (!(message instanceof Subscription)) {
            return;
        }

        final Subscription subscription = (Subscription) message;
        // Uses the BoardManager singleton, not the manager field; if the board is not cached,
        // nothing is saved or fetched.
        final SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
        if (info == null) {
            return;
        }
        // The new event is built from the subscription's board and seq and then marked as a
        // received ACTION of type JOIN, stamped with the current time.
        BoardEvent event = BoardManager.toBoardRecord(subscription.board, subscription.seq);
        BoardInfo2 boardInfo = manager.toBoardEntry(subscription.board);
        event.createdAt = System.currentTimeMillis();
        event.kind = ChatMessage.Status.RECEIVED;
        event.type = MsgType.ACTION;
        event.setAction(ActionType.JOIN);
        // Object and source ids come from the old event, before subscriberStatus is replaced a few
        // lines below.
        event.setObjectId(info.subscriberStatus.getObjectId());
        event.setSourceId(info.subscriberStatus.getSourceId());
        // The role comes from the server's subscription, the lifecycle becomes subscribed, and any
        // expiry is cleared.
        boardInfo.role = subscription.role;
        boardInfo.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;
        boardInfo.expiresAt =null;
        info.subscriberStatus = event;
        info.subscriber = boardInfo;
        // The board's max id follows the new event's updatedAt.
        info.board.setMaxId(event.updatedAt);
        // Each save receives a one-element list because the store methods take lists.
        BoardInfoDao.saveBoardInfos(new BoardTypeSingleList(this, info), null);
        BoardDao.saveBoards(new BoardMessageSingleList(this, info), null);
        // The manager is updated only after both records are saved, and with the flag set to true.
        BoardManager.getInstance().updateBoard(info, true);
        // Different values mean a gap, so a hole is recorded and a backward fetch is made; for
        // sequence 100 and updatedAt 130 a hole is saved and the query starts at 130.
        if (info.subscriberStatus.updatedAt != info.subscriberStatus.sequence) {
            ConversationData conversationData = new ConversationData(null, info.subscriberStatus.boardId,
                    info.subscriberStatus.sequence, info.subscriberStatus.updatedAt);
            HoleTable.saveHole(conversationData);
            // Builds a BACKWARD query from updatedAt to the hole's startSeq, passing 30 as its
            // last argument.
            RetrieveMsgTL retrieveMsgTL = new RetrieveMsgTL(boardId, TLQuery.BACKWARD,Long.valueOf(info.subscriberStatus.updatedAt),
                                     Long.valueOf(conversationData.startSeq), Integer.valueOf(30));
            // Reuses the query's seq and bound for MessageQuery, passing bound for both of the
            // last two long values.
            manager.fetchTimeline(null,
                    new MessageQuery(boardId, retrieveMsgTL.query, retrieveMsgTL.seq.longValue(), retrieveMsgTL.bound.longValue(),
                            retrieveMsgTL.bound.longValue(), retrieveMsgTL), false);
        }
        // The stored membership always uses MEMBER and JOINED for the current user, whatever role
        // the subscription carried.
        snapshot = new SubscriberSnapshot(boardId, UserAccount.getInstance().myContact.userId,
                SubscriberRole.MEMBER, SubscriberState.JOINED, true);
        BoardMemberStore.saveMembers(new SubscriberSingleList(this, snapshot), null);
        // Requests subscribers only after the user's own membership has been saved.
        BoardSubscriberManager.getInstance().fetchSubscribers(boardId, (Long) null, 1);
    }
}
