/*
 * A one-element list of chat messages that is posted with the recipient id as an ItemListWithId
 * event. It also keeps the message and the MessageToEntityCallback that built it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import java.util.ArrayList;

final class SingleMessageList extends ArrayList<ChatMessage> {
    final ChatMessage message;
    final MessageToEntityCallback callback;

    SingleMessageList(MessageToEntityCallback callback, ChatMessage message) {
        this.callback = callback;
        this.message = message;

        add(message);
    }
}
