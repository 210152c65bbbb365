/*
 * Single-element list of chat messages holding the message given at construction; MessageSender$15
 * posts it inside an ItemListWithCount event.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import java.util.ArrayList;

final class MessageSender$15$2 extends ArrayList<ChatMessage> {

    final MessageSender$15 parent;
    final ChatMessage message;

    MessageSender$15$2(MessageSender$15 messageSender$15, ChatMessage chatMessage) {
        super();
        parent = messageSender$15;
        message = chatMessage;
        add(message);
    }
}
