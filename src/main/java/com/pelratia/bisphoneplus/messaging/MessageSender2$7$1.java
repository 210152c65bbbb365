/*
 * Handles the case where no cached conversation exists for the peer, receiving the contact loaded
 * by ContactManager.loadContact. If ChatManager already holds sending info for the recipient, that
 * entry is refreshed, wrapped in a new ConversationItem, registered and saved through ChatStore.
 * Otherwise ChatManager.createConversation builds the entry. Both paths continue with
 * MessageSender2$7$1$2, which performs the actual send, so nothing is sent until the store step
 * calls back.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.database.store.ChatStore;

import core.comn.type.MessageRef;
import core.conv.type.Msg;

final class MessageSender2$7$1 implements Callback2 {
    final MessageSender2$7 parent;
    final boolean canSend;
    final MessageRef messageRef;
    final Msg msg;

    MessageSender2$7$1(MessageSender2$7 parent, Msg msg, boolean canSend, MessageRef messageRef) {
        this.parent = parent;
        this.msg = msg;
        this.canSend = canSend;
        this.messageRef = messageRef;
    }

    @Override
    public final void onResult(Object obj) {
        ContactEntity contactEntity = (ContactEntity) obj;
        // A missing contact is replaced by a placeholder with type 1 and the recipient's id, so
        // the conversation can still be built.
        if (contactEntity == null) {
            contactEntity = new ContactEntity();
            contactEntity.type = 1;
            contactEntity.userId = this.msg.msgInfo.recipientIID;
        }
        Message2 sendingInfo = ChatManager.getInstance().getSendingInfo(this.msg.msgInfo.recipientIID);
        if (sendingInfo != null) {
            Main.logger.debug("chatEntity is not null");
            sendingInfo.text = this.parent.message.text;
            sendingInfo.type = this.parent.message.msgType;
            sendingInfo.state = ChatMessage.Status.SENDING;
            // fileSize receives the current time in milliseconds, the same value MessageSender2$7
            // writes for an existing conversation.
            sendingInfo.fileSize = System.currentTimeMillis();
            ConversationItem conversationItem = new ConversationItem();
            conversationItem.subscriber = sendingInfo;
            conversationItem.contact = contactEntity;
            conversationItem.mute = new MuteSetting(this.msg.msgInfo.recipientIID);
            ChatManager.getInstance().addConversation(conversationItem);
            // The message's seq is added to memberIds only after the item has been handed to
            // addConversation.
            conversationItem.memberIds.add(this.msg.msgInfo.seq);
            ChatStore.saveChat(sendingInfo, new MessageSender2$7$1$2(this));
            // Returning here keeps createConversation from running as well, so the send callback
            // is scheduled only once.
            return;
        }
        Main.logger.debug("chatEntity is null");
        // CID and recipientIID are unboxed with longValue, so a null value in either throws a
        // NullPointerException before the conversation is created.
        ChatManager.getInstance().createConversation(this.msg.msgInfo.CID.longValue(), this.msg.msgInfo.recipientIID.longValue(), this.parent.message.text, this.parent.message.msgType, ChatMessage.Status.SENDING, contactEntity, new MessageSender2$7$1$2(this));
    }
}
