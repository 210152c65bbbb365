/*
 * Handles the result of a send by ignoring its argument and rewriting the board's status as an
 * outgoing message. The status is marked SENDING, stamped with the current time and authored by
 * the user's own contact. The status is then saved, the board is pushed to BoardManager, a talking
 * room may be published, and the done callback runs last.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.bord.func.PublishTalkingRoom;
import core.comn.type.MsgType;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
final class SendCallback implements Callback2 {
    final MessageSender sender;
    final SubscriberInfo subscriber;
    final String content;
    final MsgType msgType;
    final boolean publish;
    final PublishTalkingRoom talkingRoom;
    final long roomId;
    final Runnable done;
    @Override
    public final void onResult(Object networkMessage) {
        // content is whatever the constructor stored, and extras is cleared, so no earlier preview
        // data is carried over.
        this.subscriber.subscriberStatus.content = this.content;
        this.subscriber.subscriberStatus.type = this.msgType;
        this.subscriber.subscriberStatus.readAt = UserAccount.getInstance().myContact.userId;
        this.subscriber.subscriberStatus.kind = ChatMessage.Status.SENDING;
        this.subscriber.subscriberStatus.createdAt = System.currentTimeMillis();
        this.subscriber.subscriberStatus.extras = null;
        this.subscriber.contact = UserAccount.getInstance().myContact;
        // Persisted before updateBoard, so the stored status matches what listeners are notified
        // about.
        BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
            add(SendCallback.this.subscriber.subscriberStatus);
        }}, null);
        BoardManager.getInstance().updateBoard(this.subscriber, true);
        // Publishing happens only when the constructor's flag is set, using the stored room and
        // id.
        if (this.publish) {
            MessageSender.publishTalkingRoom(this.sender, this.talkingRoom, this.roomId);
        }
        // Runs after every update above, so the caller sees the board already in SENDING state.
        this.done.run();
    }

    SendCallback(MessageSender sender, SubscriberInfo subscriberInfo, MsgType msgType, boolean publish, PublishTalkingRoom publishTalkingRoom, long roomId, Runnable runnable) {
        this.sender = sender;
        this.subscriber = subscriberInfo;
        this.done = runnable;
        this.content = null;
        this.msgType = msgType;
        this.publish = publish;
        this.talkingRoom = publishTalkingRoom;
        this.roomId = roomId;
    }
}
