package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.contact.entity.ConversationData;

/**
 * Where a message stands in the chat list. positionType 0: at row position; 1: outside the loaded
 * range; 2: inside the hole timeRange; 3: loaded but not shown.
 */
public final class ScrollPosition {
    public int positionType;
    public int position;
    public ConversationData timeRange;
}
