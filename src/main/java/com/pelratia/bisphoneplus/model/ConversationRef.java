package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.contact.entity.ConversationData;

/**
 * A history request waiting its turn: the hole to fill and the conversation it belongs to.
 */
public final class ConversationRef {
    public final ConversationData conversation;
    public final Long conversationId;

    public ConversationRef(ConversationData conversation, Long conversationId) {
        this.conversation = conversation;
        this.conversationId = conversationId;
    }
}
