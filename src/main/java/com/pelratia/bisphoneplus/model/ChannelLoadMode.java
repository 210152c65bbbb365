package com.pelratia.bisphoneplus.model;

/**
 * Kinds of list change carried by the conversation, group, channel and call list events. The
 * managers post one name and the lists switch on another, so each kind has one value under all
 * of its names.
 */
public final class ChannelLoadMode {
    public static final int ALL = 0;
    public static final int RELOAD = 0;
    public static final int ADD = 1;
    public static final int ADDED = 1;
    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int UPDATED = 2;
    public static final int CHANGED = 2;
    public static final int REMOVE = 3;
    public static final int REMOVED = 3;
    public static final int DELETE = 3;
    public static final int CLEARED = 4;
    public static final int ADDED_OR_MODIFIED = 5;

    private ChannelLoadMode() {
    }
}
