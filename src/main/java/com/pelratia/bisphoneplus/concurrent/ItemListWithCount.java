/*
 * Pairs a ChatMessage list with a separate int count; the constructor does not derive count from
 * the list's size.
 */
package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import java.util.List;

public final class ItemListWithCount {
    public final List<ChatMessage> items;
    public final int count;

    public ItemListWithCount(List<ChatMessage> items, int count) {
        this.items = items;
        this.count = count;
    }
}
