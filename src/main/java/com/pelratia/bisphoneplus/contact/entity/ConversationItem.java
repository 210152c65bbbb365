/*
 * Represents one conversation in a list: its latest message state, contact, mute setting, message
 * cursor and member ids. An item is created empty with a cursor at 0, or from a message builder
 * and a contact builder with the cursor at the message's sentAt. Items order themselves by
 * fileSize, largest first.
 */
package com.pelratia.bisphoneplus.contact.entity;

import com.pelratia.bisphoneplus.model.MessageCursor;

import java.util.HashSet;
import java.util.Set;

public final class ConversationItem implements Comparable {
    public com.pelratia.bisphoneplus.contact.entity.Message2 subscriber;
    public com.pelratia.bisphoneplus.contact.entity.ContactEntity contact;
    public com.pelratia.bisphoneplus.contact.entity.MuteSetting mute;
    public MessageCursor board;
    public Set<Long> memberIds;

    public ConversationItem() {
        this.board = new MessageCursor(0L);
        this.memberIds = new HashSet<>();
    }

    public final int getUnreadCount() {
        // The unread count is sentAt minus deliveredAt, cast to int and floored at 0. For example,
        // sentAt 15 and deliveredAt 12 give 3, and deliveredAt 20 gives 0. subscriber must be
        // non-null.
        int diff = (int) (subscriber.sentAt - subscriber.deliveredAt);
        if (diff > 0)
            return diff;
        return 0;
    }

    /**
     * Larger fileSize sorts first: 10 against 4 gives -1, and equal sizes give 0. Both items need
     * a non-null subscriber.
     */
    public final int compareWith(ConversationItem item) {
        long f0 = subscriber.fileSize, f1 = item.subscriber.fileSize;
        return f0 > f1 ? -1 : f0 == f1 ? 0 : 1;
    }

    @Override
    public final int compareTo(Object o) {
        // An argument that is not a ConversationItem throws ClassCastException.
        return compareWith((ConversationItem) o);
    }

    public static final class ConversationItemBuilder {
        public com.pelratia.bisphoneplus.contact.entity.Message2.MessageBuilder stateBuilder;
        public com.pelratia.bisphoneplus.contact.entity.ContactEntity.ContactBuilder contactBuilder;
        public com.pelratia.bisphoneplus.contact.entity.MuteSetting mute;

        /**
         * Stores the builders and the mute setting exactly as passed, nulls included; nothing is
         * built here.
         */
        public ConversationItemBuilder(com.pelratia.bisphoneplus.contact.entity.ContactEntity.ContactBuilder contactBuilder, com.pelratia.bisphoneplus.contact.entity.Message2.MessageBuilder stateBuilder, com.pelratia.bisphoneplus.contact.entity.MuteSetting muteSetting) {
            this.stateBuilder = new com.pelratia.bisphoneplus.contact.entity.Message2.MessageBuilder();
            this.contactBuilder = new com.pelratia.bisphoneplus.contact.entity.ContactEntity.ContactBuilder();
            this.stateBuilder = stateBuilder;
            this.contactBuilder = contactBuilder;
            this.mute = muteSetting;
        }
    }

    public ConversationItem(Message2.MessageBuilder stateBuilder, ContactEntity.ContactBuilder contactBuilder, MuteSetting mute) {
        this.subscriber = stateBuilder.build();
        this.contact = contactBuilder.build();
        this.mute = mute;
        // The cursor starts at the message's sentAt rather than at 0 as in the empty constructor.
        this.board = new MessageCursor(subscriber.sentAt);
        this.memberIds = new HashSet<>();
    }

}
