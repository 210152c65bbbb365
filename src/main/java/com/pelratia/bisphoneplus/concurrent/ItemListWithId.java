/*
 * Pairs a ChatMessage list, stored by reference, with a long id; both are final once set.
 */
package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import java.util.List;

public final class ItemListWithId {
    public final List<ChatMessage> items;
    public final long id;

    public ItemListWithId(List<ChatMessage> items, long id) {
        this.items = items;
        this.id = id;
    }
}
