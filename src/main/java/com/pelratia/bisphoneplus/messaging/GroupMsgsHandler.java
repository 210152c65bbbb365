/*
 * Handles the reply to a group message request and reports the outcome to a Callback2. A Failure
 * is forwarded with its code. A reply that is not Msgs, or a board id not equal to
 * MessageRepository's userIid, gives INVALID_REQUEST. Otherwise each Msg is built into a
 * ChatMessage through MessageRepository, and MsgCollectCallback instances sharing one list close
 * the batch through PublisherSyncCallback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.squareup.wire.Message;

import core.bord.type.Msg;
import core.bord.type.Msgs;
import core.comn.type.Failure;
import core.comn.type.FailureCode;

import java.util.ArrayList;

public final class GroupMsgsHandler extends MessageSender
{
    final BoardManager boardManager;
    final Callback2 callback;
    final long boardId;
    
    public GroupMsgsHandler(final BoardManager boardManager, final Callback2 callback, final long boardId) {
        this.boardManager = boardManager;
        this.callback = callback;
        this.boardId = boardId;
    }
    
    @Override
    public final void send(final Message message, final Runnable runnable) {
        // Run first, before any branch, so it happens for failures and successes alike.
        runnable.run();
        if (message instanceof Failure) {
            final Failure failure = (Failure)message;
            // Logging covers only these three codes; the forward after the switch happens for
            // every code.
            switch (failure.code) {
                case INVALID_REQUEST: 
                case BOARD_NOT_EXISTS: 
                case USER_NOT_ALLOWED: {
                    Main.logger.error("Error happened " + failure.code);
                    break;
                }
            }
            this.callback.onFailure(failure.code);
        }
        else if (!(message instanceof Msgs)) {
            this.callback.onFailure(FailureCode.INVALID_REQUEST);
        }
        else if (MessageRepository.getInstance().userIid != this.boardId) {
            this.callback.onFailure(FailureCode.INVALID_REQUEST);
        }
        else {
            final ArrayList list = new ArrayList();
            final Msgs msgs = (Msgs)message;
            // An empty batch creates no MsgCollectCallback, so nothing would ever reach onSuccess;
            // the empty list is reported right away.
            if (msgs.items.size() == 0) {
                this.callback.onSuccess(list);
            }
            else {
                for (final Msg msg : msgs.items) {
                    // All callbacks share one list and the full Msgs, which lets the last built
                    // message detect that the batch is complete.
                    MessageRepository.getInstance().buildBoardMessage(this.boardId, msg, ChatMessage.getDirection(msg.msgInfo.publisherIID), false, new MsgCollectCallback(this, list, msgs));
                }
            }
        }
    }
}
