/*
 * Callback that turns the subscriber's status into an outgoing preview in the SENDING state, saves
 * and refreshes the board, then optionally publishes the prepared message and runs onDone. The
 * result object passed to onResult is ignored. Everything it uses comes from the values captured
 * at construction.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.bord.func.PublishMsg;
import core.comn.type.MsgType;

final class MessageSender$13 implements Callback2 {

    final MessageSender sender;
    final SubscriberInfo subscriber;
    final String content;
    final MsgType msgType;
    final boolean publish;
    final PublishMsg publishMsg;
    final Runnable onDone;

    MessageSender$13(MessageSender sender, SubscriberInfo subscriberInfo, String content, MsgType msgType, boolean publish,
                     PublishMsg publishMsg, Runnable runnable) {
        this.sender = sender;
        this.subscriber = subscriberInfo;
        this.content = content;
        this.msgType = msgType;
        this.publish = publish;
        this.publishMsg = publishMsg;
        this.onDone = runnable;
    }

    @Override
    public final void onResult(Object obj) {
        // The preview takes the new content and type, credits the current user, and stamps
        // creation with the local clock; extras left from an earlier preview are cleared.
        subscriber.subscriberStatus.content = content;
        subscriber.subscriberStatus.type = msgType;
        subscriber.subscriberStatus.readAt = UserAccount.getInstance().myContact.userId;
        subscriber.subscriberStatus.kind = ChatMessage.Status.SENDING;
        subscriber.subscriberStatus.createdAt = System.currentTimeMillis();
        subscriber.subscriberStatus.extras = null;
        subscriber.contact = UserAccount.getInstance().myContact;
        // The status is saved and the board refreshed before publishMsg is called.
        BoardDao.saveBoards(new MessageSender$13$1(this), null);
        BoardManager.getInstance().updateBoard(subscriber, true);

        if (publish) {
            sender.publishMsg(publishMsg);
        }

        // onDone is called without a null check, whether or not a publish happened.
        onDone.run();
    }
}
