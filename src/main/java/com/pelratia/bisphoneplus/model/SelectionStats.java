package com.pelratia.bisphoneplus.model;

import java.util.HashMap;

import core.comn.type.MsgType;

/**
 * Counts of the selected chat messages: per message type, and how many cannot be deleted or are
 * not sent yet. reset clears them when the selection ends.
 */
public final class SelectionStats {
    public final HashMap<MsgType, Integer> typeCounts = new HashMap<>();
    public int undeletableCount;
    public int unsentCount;

    public void reset() {
        typeCounts.clear();
        undeletableCount = 0;
        unsentCount = 0;
    }
}
