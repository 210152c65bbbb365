package com.pelratia.bisphoneplus.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used cache: holds at most 500 entries and drops the one used longest ago when a
 * new one comes in.
 */
public class BoundedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final int MAX_ENTRIES = 500;

    public BoundedLinkedHashMap() {
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > MAX_ENTRIES;
    }
}
