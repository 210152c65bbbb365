/*
 * Pairs a SubscriberInfo with a boolean; both fields are public and stay writable after
 * construction.
 */
package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

public final class ItemFlag {
    public SubscriberInfo item;
    public boolean flag;

    public ItemFlag(SubscriberInfo item, boolean flag) {
        this.item = item;
        this.flag = flag;
    }
}
