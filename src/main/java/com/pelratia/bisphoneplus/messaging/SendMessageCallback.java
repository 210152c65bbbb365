/*
 * Starts the conversation bookkeeping for an outgoing message once the recipient's contact lookup
 * returns. If sending info already exists for the recipient, that info is refreshed and a new
 * conversation item is registered and saved, with ArchiveCallback continuing. Otherwise a
 * conversation is created, with NewChatCallback continuing. Both paths end by sending the body and
 * running onDone.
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

import core.comn.type.MsgType;
import core.conv.func.SendMsg;

final class SendMessageCallback implements Callback2 {
    final String text;
    final ChatMessage.Status status;
    final boolean send;
    final Runnable onDone;
    final MsgType type;
    final SendMsg msg;
    final MessageSender2 sender;

    SendMessageCallback(MessageSender2 sender, SendMsg msg, String text, MsgType type, ChatMessage.Status status, boolean send, Runnable onDone) {
        this.sender = sender;
        this.msg = msg;
        this.text = text;
        this.type = type;
        this.status = status;
        this.send = send;
        this.onDone = onDone;
    }

    @Override
    public final void onResult(Object res) {
        ContactEntity contact = (ContactEntity) res;
        // A missing contact is replaced by a placeholder with type 1 and the recipient's id, so
        // later steps always get a contact.
        if(contact == null) {
            contact = new ContactEntity();
            contact.type = 1;
            contact.userId = msg.msgInfo.recipientIID;
        }
        Message2 chatEntity = ChatManager.getInstance().getSendingInfo(msg.msgInfo.recipientIID);
        if (chatEntity != null) {
            Main.logger.debug("chatEntity is not null");
            // The entity is marked SENDING with the new text and type before it is attached to a
            // fresh ConversationItem.
            chatEntity.text = text;
            chatEntity.type = type;
            chatEntity.state = ChatMessage.Status.SENDING;
            chatEntity.fileSize = System.currentTimeMillis();
            ConversationItem chat = new ConversationItem();
            chat.subscriber = chatEntity;
            chat.contact = contact;
            chat.mute = new MuteSetting(msg.msgInfo.recipientIID);
            ChatManager.getInstance().addConversation(chat);
            // The item is registered with ChatManager before its memberIds gets the message seq,
            // and before the save starts.
            chat.memberIds.add(msg.msgInfo.seq);
            ChatStore.saveChat(chatEntity, new ArchiveCallback(SendMessageCallback.this));
        } else {
            Main.logger.debug("chatEntity is null");
            ChatManager.getInstance().createConversation(msg.msgInfo.CID.longValue(),
                    msg.msgInfo.recipientIID.longValue(), text, type,
                    ChatMessage.Status.SENDING, contact,
                    new NewChatCallback(SendMessageCallback.this));

        }
    }
}
