package com.pelratia.bisphoneplus.model;

/**
 * Board info changes that are sent but not confirmed yet. Each status bit tells which value is
 * pending: 1 the title, 2 the description (content), 4 the avatar (sender), 0x10 the cover
 * (msgType). isRead marks an avatar image to upload and isDeleted a cover image.
 */
public final class MessageData {
    public int status;
    public String title;
    public String content;
    public String sender;
    public String msgType;
    public boolean isRead;
    public boolean isDeleted;
}
