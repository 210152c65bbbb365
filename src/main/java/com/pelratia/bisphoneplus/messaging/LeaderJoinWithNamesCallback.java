/*
 * Handles a successful Board result like a plain leader join, building a JOINED event and a
 * LEADER, STATE_SUBSCRIBE board-info entry. It also flags the board's pendingInfos entry when a
 * msgType is given. The writes are chained: BoardDao saves the event, BoardInfoDao then saves the
 * info, and then a priority-2 background task builds a SubscriberInfo, stores it in the manager,
 * gives the board id to the wrapped callback and finally calls joinAsLeader. Each step starts only
 * from the previous step's callback, so the caller hears of success only after both saves have
 * reported back.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.model.MessageData;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.bord.type.Board;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSeq;
import core.bord.type.SubscriberState;
import core.comn.type.FailureCode;
import core.comn.type.MsgType;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LeaderJoinWithNamesCallback implements Callback2 {

    final BoardManager boardManager;
    final String sender;
    final String msgType;
    final Callback2 callback;

    public LeaderJoinWithNamesCallback(BoardManager boardManager, String sender, String msgType, Callback2 callback) {
        this.boardManager = boardManager;
        this.sender = sender;
        this.msgType = msgType;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object entity) {
        final Board board = (Board) entity;
        final BoardEvent boardEvent = BoardManager.toBoardRecord(board, new SubscriberSeq(0l, 0l, 0l));
        final BoardInfo2 boardInfo = boardManager.toBoardEntry(board);

        boardEvent.type = MsgType.ACTION;
        boardEvent.kind = ChatMessage.Status.RECEIVED;
        boardEvent.readAt = UserAccount.getInstance().myContact.userId;
        boardEvent.createdAt = System.currentTimeMillis();
        boardEvent.setSubscriberState(SubscriberState.JOINED);
        boardInfo.role = SubscriberRole.LEADER;
        boardInfo.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;

        // With a null sender, nothing about the sender is recorded.
        if (sender != null) {
            MessageData pMessageData = boardManager.pendingInfos.get(board.BID);
            if (pMessageData == null) {
                pMessageData = new MessageData();
            }
            pMessageData.isRead = true;
            pMessageData.sender = this.sender;
            pMessageData.status |= 4;
            boardManager.pendingInfos.put(board.BID, pMessageData);
        }

        // The entry is looked up again by BID, so when both sender and msgType are non-null this
        // block finds the entry stored just above and both bits end up set, e.g. a fresh status of
        // 0 becomes 0x14.
        if (msgType != null) {
            MessageData pMessageData = boardManager.pendingInfos.get(board.BID);
            if (pMessageData == null) {
                pMessageData = new MessageData();
            }
            // isDeleted is set together with the 0x10 bit whenever a msgType is supplied.
            pMessageData.isDeleted = true;
            pMessageData.msgType = msgType;
            pMessageData.status |= 0x10;
            boardManager.pendingInfos.put(board.BID, pMessageData);
        }

        BoardDao.saveBoards(
            new ArrayList<BoardEvent>() {
                {
                    // Double-brace initialisation: an anonymous ArrayList subclass holding only
                    // this one event.
                    add(boardEvent);
                }
            },
            new com.pelratia.bisphoneplus.data.board.Callback2() {
                @Override
                public void onResult(Object result) {
                    BoardInfoDao.saveBoardInfos(
                        new ArrayList<BoardInfo2>() {
                            {
                                add(boardInfo);
                            }
                        },
                        new com.pelratia.bisphoneplus.data.board.Callback2() {
                            @Override
                            public void onResult(Object result) {
                                // The work after both saves goes to the background pool at
                                // priority 2 rather than running inside the DAO callback.
                                BackgroundTaskExecutor.backgroundPool.submitWithPriority(
                                    2,
                                    new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            // The SubscriberInfo takes the event's changeSeq and
                                            // is wired to the info, the event, the user's own
                                            // contact and a new board seq for this BID.
                                            SubscriberInfo subscriberInfo = new SubscriberInfo(boardEvent.changeSeq);
                                            subscriberInfo.subscriber = boardInfo;
                                            subscriberInfo.subscriberStatus = boardEvent;
                                            subscriberInfo.contact = UserAccount.getInstance().myContact;
                                            subscriberInfo.mute = BoardManager.newBoardSeq(board.BID);
                                            // updateBoard runs before the callback, so the manager
                                            // already holds the new SubscriberInfo when the caller
                                            // is told.
                                            boardManager.updateBoard(subscriberInfo, true);
                                            callback.onSuccess(board.BID);
                                            BoardSubscriberManager subscriberManager =
                                                BoardSubscriberManager.getInstance();
                                            // joinAsLeader runs last, after the caller has already
                                            // received the board id.
                                            subscriberManager.joinAsLeader(board.BID);
                                            return null;
                                        }
                                    }
                                );
                            }
                        }
                    );
                }
            }
        );
    }

    @Override
    public void onFailure(FailureCode code) {
        // A failure skips every save and goes straight to the wrapped callback.
        callback.onFailure(code);
    }
}
