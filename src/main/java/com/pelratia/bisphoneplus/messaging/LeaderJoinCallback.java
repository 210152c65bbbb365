/*
 * Handles a successful Board result by turning it into a local event record marked JOINED and a
 * board-info entry marked LEADER and STATE_SUBSCRIBE, then saving the two in sequence. BoardDao
 * saves the event first, and the inner BoardSavedCallback saves the board info through
 * BoardInfoDao only when that save reports back. When a sender is given, the board's MessageData
 * entry in the manager's pendingInfos is updated before either save starts. Failures bypass all of
 * this and go straight to the wrapped callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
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

public final class LeaderJoinCallback implements Callback2 {

    final BoardManager boardManager;
    final String sender;
    final Callback2 callback;

    public LeaderJoinCallback(BoardManager boardManager, String sender, Callback2 callback) {
        this.boardManager = boardManager;
        this.sender = sender;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object entity) {
        final Board board = (Board) entity;
        // The event starts from a SubscriberSeq whose three values are all zero.
        final BoardEvent boardEvent = BoardManager.toBoardRecord(board, new SubscriberSeq(0l, 0l, 0l));
        final BoardInfo2 boardInfo = boardManager.toBoardEntry(board);

        boardEvent.type = MsgType.ACTION;
        boardEvent.kind = ChatMessage.Status.RECEIVED;
        // readAt is filled with the current user's id, taken from UserAccount.
        boardEvent.readAt = UserAccount.getInstance().myContact.userId;
        boardEvent.createdAt = System.currentTimeMillis();
        boardEvent.setSubscriberState(SubscriberState.JOINED);
        boardInfo.role = SubscriberRole.LEADER;
        boardInfo.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;

        // A null sender leaves pendingInfos untouched.
        if (sender != null) {
            MessageData pMessageData = boardManager.pendingInfos.get(board.BID);
            // An existing entry for this BID is reused so flags already set on it survive; a new
            // MessageData is made only when none is stored.
            if (pMessageData == null) {
                pMessageData = new MessageData();
            }
            pMessageData.isRead = true;
            pMessageData.sender = this.sender;
            // OR-ing keeps the other status bits: an entry holding 0x10 ends up with 0x14.
            pMessageData.status |= 4;
            boardManager.pendingInfos.put(board.BID, pMessageData);
        }

        // Board info is written from BoardSavedCallback only after this save calls back, so in
        // this flow the event is stored first.
        BoardDao.saveBoards(
            new CreatedBoardEventList(this, boardEvent),
            new BoardSavedCallback(boardInfo, boardEvent, board)
        );
    }

    @Override
    public void onFailure(FailureCode code) {
        // On failure nothing local is written; the code is passed to the wrapped callback
        // unchanged.
        callback.onFailure(code);
    }

    // Saves the board info once the board event has been stored.
    final class BoardSavedCallback implements com.pelratia.bisphoneplus.data.board.Callback2 {

        final BoardInfo2 boardInfo;
        final BoardEvent boardEvent;
        final Board board;
        /**
         * Explicit reference to the enclosing LeaderJoinCallback, kept next to the values captured
         * for this save.
         */
        final LeaderJoinCallback owner = LeaderJoinCallback.this;

        BoardSavedCallback(BoardInfo2 boardInfo, BoardEvent boardEvent, Board board) {
            this.boardInfo = boardInfo;
            this.boardEvent = boardEvent;
            this.board = board;
        }

        @Override
        public void onResult(Object result) {
            // Runs once the event save has reported back; the result object itself is not
            // inspected.
            BoardInfoDao.saveBoardInfos(
                new CreatedBoardInfoList(this),
                new CreateBoardCallback(this)
            );
        }
    }
}
