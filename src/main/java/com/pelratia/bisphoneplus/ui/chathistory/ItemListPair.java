/*
 * Holds two lists of conversation items, pinned and regular, so they can be passed around as one
 * value.
 */
package com.pelratia.bisphoneplus.ui.chathistory;

import java.util.List;

public final class ItemListPair {
    List<ConversationItem> pinnedItems;
    List<ConversationItem> regularItems;

    public ItemListPair(List<ConversationItem> pinnedItems, List<ConversationItem> regularItems) {
        this.pinnedItems = pinnedItems;
        this.regularItems = regularItems;
    }
}
