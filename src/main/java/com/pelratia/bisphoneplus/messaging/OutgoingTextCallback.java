/*
 * Builds and stores a new conversation for an outgoing message once its contact lookup returns. A
 * missing contact is replaced by a placeholder with type 1 and the message's seq as its user id,
 * then saved with the result ignored. The message is stamped and saved with ChatStore. It is then
 * wrapped in a ConversationItem with a default mute setting and a board at 0, added to the chat
 * manager, and passed to the optional callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.model.MessageCursor;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.comn.type.MsgType;

final class OutgoingTextCallback implements Callback2 {
    final ChatManager chatManager;
    final Message2 message;
    final Callback2 callback;

    OutgoingTextCallback(ChatManager chatManager, Message2 message, Callback2 callback) {
        this.chatManager = chatManager;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onResult(Object payload) {
        ContactEntity contactEntity = (ContactEntity) payload;

        if (contactEntity == null) {
            contactEntity = new ContactEntity();
            contactEntity.userId = this.message.seq;
            contactEntity.type = 1;

            // auto-add contact..
            ContactDao.saveContact(contactEntity, new NoopCallback(OutgoingTextCallback.this));
        }

        // fileSize takes the current time in milliseconds, and the text is emptied before the save
        // below stores the message.
        message.fileSize = System.currentTimeMillis();
        message.text = "";
        message.state = ChatMessage.Status.SENT;
        message.type = MsgType.TEXT;

        ConversationItem conv = new ConversationItem();
        conv.subscriber = message;
        conv.mute = new MuteSetting(message.seq);
        conv.board = new MessageCursor(0L);
        conv.contact = contactEntity;

        // store message..
        ChatStore.saveChat(message, null);

        // add to chat manager..
        this.chatManager.addConversation(conv);

        // A null callback is allowed, and then nothing is reported back.
        if (this.callback != null)
            this.callback.onResult(conv);
    }
}
