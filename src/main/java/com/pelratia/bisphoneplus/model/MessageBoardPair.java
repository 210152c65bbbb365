/*
 * Pairs a message entity with a board entity as a plain holder with public mutable fields and no
 * checks, so either field may be null.
 */
package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

public final class MessageBoardPair {
    public ContactEntity message;
    public SubscriberInfo board;

    public MessageBoardPair(ContactEntity message, SubscriberInfo board) {
        this.message = message;
        this.board = board;
    }
}
