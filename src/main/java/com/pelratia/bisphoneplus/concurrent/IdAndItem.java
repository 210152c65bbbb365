/*
 * Pairs a long seq with a ContactBundle; both fields are final and set only by the constructor.
 */
package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.ContactBundle;

public final class IdAndItem {
    public final long seq;
    public final ContactBundle item;

    public IdAndItem(long seq, ContactBundle item) {
        this.seq = seq;
        this.item = item;
    }
}
