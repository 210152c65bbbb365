package com.pelratia.bisphoneplus.ui.group;

/**
 * A setting or action row of a group or channel profile: an icon, a title, an optional value
 * shown beside it, and the action that a click on the row performs.
 */
public final class GroupProfileItem {
    public int icon;
    public CharSequence title;
    public CharSequence value;
    public GroupItemAction action;

    public GroupProfileItem(int icon, CharSequence title, CharSequence value, GroupItemAction action) {
        this.icon = icon;
        this.title = title;
        this.value = value;
        this.action = action;
    }

    public enum GroupItemAction {
        SHARED_MEDIA,
        NOTIFICATION,
        NOTIFICATIONS,
        SETTINGS,
        CHANNEL_SETTINGS,
        INVITE_LINK,
        LEAVE,
        LEAVE_GROUP,
        DELETE_GROUP,
        REPORT
    }
}
