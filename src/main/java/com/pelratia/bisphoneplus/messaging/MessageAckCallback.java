/*
 * Finishes a conversation just created for a message with sequence 1. It resends the message and
 * sets the stored conversation's subscriber markers and board to the first sequence. It then
 * updates and saves the chat, reports the contact, and runs done.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class MessageAckCallback implements Callback2 {
    final IncomingMessageCallback parent;

    MessageAckCallback(IncomingMessageCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object payload) {

        MessageSender2.getInstance().resendMsg(parent.msg);

        // update conversation..
        final ConversationItem conv = this.parent.chatManager.convMap.get(this.parent.userId);
        //noinspection ConstantConditions
        conv.subscriber.sentAt = 1L;
        //noinspection ConstantConditions
        conv.subscriber.readAt = 1L;
        //noinspection ConstantConditions
        conv.subscriber.expiresAt = 0L;

        //noinspection ConstantConditions
        if (this.parent.msg.msgInfo.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue())
            conv.subscriber.deliveredAt = 1L;

        // update board..
        //noinspection ConstantConditions
        conv.board.setMaxId(1L);

        // The markers are set before the update and save so both see them; deliveredAt becomes 1
        // only when this account sent the message, otherwise it is left as it was.
        this.parent.chatManager.updateConversation(conv, true);

        // invoke callback..
        this.parent.callback.onResult(conv.contact);

        // store chat..
        ChatStore.saveChat(conv.subscriber, null);

        // next..
        this.parent.done.run();
    }
}
