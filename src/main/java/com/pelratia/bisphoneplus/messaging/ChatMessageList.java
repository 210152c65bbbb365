/*
 * A one-element list of chat messages that is posted as an ItemListWithCount event. It also keeps
 * the message and the MessageToEntityCallback that built it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import java.util.ArrayList;

final class ChatMessageList extends ArrayList<ChatMessage> {
    final ChatMessage message;
    final MessageToEntityCallback callback;

    ChatMessageList(MessageToEntityCallback callback, ChatMessage message) {
        this.callback = callback;
        this.message = message;

        add(message);
    }
}
