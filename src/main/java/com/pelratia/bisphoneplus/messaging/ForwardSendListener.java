/*
 * Finishes a forward once publishBody reports a result. onResult overwrites the board's subscriber
 * status with the forwarded message's text and type and a SENDING state. It saves that status
 * through a MessageRefList that holds it and pushes the updated board to BoardManager. Only if
 * publishing was allowed when the forward started does it then relay the message through
 * MessageSender.publishForwarded.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.bord.type.Msg;
import core.comn.type.MessageRef;

/**
 * A callback that updates the board with the forwarded message and relays
 * the message when sending is allowed.
 */
final class ForwardSendListener implements Callback2 {
    private final ForwardMsgTask forwardTask;
    final SubscriberInfo subscriber;
    private final boolean sendable;
    private final MessageRef messageRef;
    private final Msg msg;

    ForwardSendListener(ForwardMsgTask forwardTask, SubscriberInfo subscriber,
                        boolean sendable, MessageRef messageRef, Msg msg) {
        this.forwardTask = forwardTask;
        this.subscriber = subscriber;
        this.sendable = sendable;
        this.messageRef = messageRef;
        this.msg = msg;
    }

    @Override
    public final void onResult(Object returnObj) {
        // returnObj is not read. Every status field is taken from the forward task's message, the
        // local user or the current time.
        subscriber.subscriberStatus.content = forwardTask.message.text;
        subscriber.subscriberStatus.type = forwardTask.message.msgType;
        subscriber.subscriberStatus.readAt = UserAccount.getInstance().myContact.userId;
        subscriber.subscriberStatus.kind = ChatMessage.Status.SENDING;
        subscriber.subscriberStatus.createdAt = System.currentTimeMillis();
        subscriber.subscriberStatus.extras = null;
        subscriber.contact = UserAccount.getInstance().myContact;
        BoardDao.saveBoards(new MessageRefList(this), null);
        BoardManager.getInstance().updateBoard(subscriber, true);

        if (sendable)
            MessageSender.publishForwarded(forwardTask.sender, forwardTask.boardId, messageRef, forwardTask.appScopeId,
                    msg, forwardTask.reuseExisting);
    }
}
