package com.pelratia.bisphoneplus.filepicker;

import java.util.Comparator;

public final class PinnedFirstComparator implements Comparator<ListItem> {
    public PinnedFirstComparator() {
    }

    /**
     * Titles must be non-null. String.compareTo is case-sensitive, so "Zip" sorts before "apple".
     */
    @Override
    public final int compare(ListItem object1, ListItem object2) {
        if (!object1.pinned && object2.pinned) {
            // unpinned items sort before pinned ones
            return -1;
        }
        if (object1.pinned && !object2.pinned) {
            // pinned items sort after unpinned ones
            return 1;
        }
        // both have same pinned status; compare in lexicographical order
        return object1.title.compareTo(object2.title);
    }
}
