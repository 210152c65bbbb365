/*
 * Handles the server reply to a GetEntityByPID request and answers the lookup callback with a
 * MessageBoardPair. An Entity with no board is treated as a user: the contact is loaded locally
 * and RemoteAccountService$7$1$1 builds the answer. An Entity with a board is answered from the
 * BoardManager cache when it is known there. Otherwise a new SubscriberInfo is assembled with the
 * member role. Any other reply, and a flushed request, answers null.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.MessageBoardPair;
import com.squareup.wire.Message;

import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSeq;
import core.misc.type.Entity;

final class RemoteAccountService$7$1
  extends MessageSender
{
  final RemoteAccountService$7 this$1;

  RemoteAccountService$7$1(RemoteAccountService$7 paramAnonymous)
  {
    this$1 = paramAnonymous;
  }

  @Override
  public void send(Message paramMessage, Runnable paramAnonymousRunnable)
  {
    // The completion runnable is run before the reply is examined, on every path.
    paramAnonymousRunnable.run();
    if ((paramMessage instanceof Entity))
    {
      Entity entity = (Entity)paramMessage;
      if (entity.board == null)
      {
        ContactManager.getInstance().loadContact(entity.userInfo.IID, new RemoteAccountService$7$1$1(this, entity));
        return;
      }

      SubscriberInfo sub;

      // A board already known to BoardManager is returned as stored, and no new record is built.
      if (BoardManager.getInstance().getBoard(entity.board.BID) != null) {
        sub = BoardManager.getInstance().getBoard(entity.board.BID);

        this$1.val$callback.onResult(new MessageBoardPair(null, sub));
        return;
      }

      // Builds the board record with a SubscriberSeq of three zeros.
      BoardEvent boardEvent = BoardManager.getInstance().toBoardRecord(entity.board, new SubscriberSeq(0L, 0L, 0L));
      BoardInfo2 boardInfo = BoardManager.getInstance().toBoardEntry(entity.board);
      boardInfo.role = SubscriberRole.MEMBER;

      // The invited lifecycle is a default, applied only when toBoardEntry left the lifecycle
      // null.
      if (boardInfo.lifecycle == null)
        boardInfo.lifecycle = BoardInfo2.BoardLifecycle.STATE_INVITED;

      MuteSetting muteSetting = BoardManager.getInstance().newBoardSeq(entity.board.BID);

      sub = new SubscriberInfo(boardInfo, boardEvent, muteSetting, null);

      this$1.val$callback.onResult(new MessageBoardPair(null, sub));
    } else {
      this$1.val$callback.onResult(null);
    }
  }

  @Override
  public void onFlush()
  {
    // A flushed request still answers the callback exactly once here, with null.
    this$1.val$callback.onResult(null);
  }
}
