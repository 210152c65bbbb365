/*
 * Immutable pair of one ChatMessage and a long id, set only by the constructor.
 */
package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

public final class ItemWithId {
    public final ChatMessage item;
    public final long id;

    public ItemWithId(ChatMessage item, long id) {
        this.item = item;
        this.id = id;
    }
}
