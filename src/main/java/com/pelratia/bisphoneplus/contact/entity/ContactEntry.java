package com.pelratia.bisphoneplus.contact.entity;

/**
 * One sticker of a pack, as a row of the sticker table: its id within the pack, the pack id, its
 * size and the time it was last sent (0 when never).
 */
public final class ContactEntry {
    public int stickerId;
    public String packId;
    public int width;
    public int height;
    public long usageTime;

    public ContactEntry(int stickerId, String packId, int width, int height) {
        this(stickerId, packId, width, height, 0);
    }

    public ContactEntry(int stickerId, String packId, int width, int height, long usageTime) {
        this.stickerId = stickerId;
        this.packId = packId;
        this.width = width;
        this.height = height;
        this.usageTime = usageTime;
    }
}
