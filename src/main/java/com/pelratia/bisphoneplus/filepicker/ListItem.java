/*
 * Mutable list row with title, subtitle, detail and two booleans, visible and pinned.
 */
package com.pelratia.bisphoneplus.filepicker;

public class ListItem {
    public String title;
    public String subtitle;
    public String detail;
    public boolean visible;
    public boolean pinned;

    /**
     * Arguments put pinned before visible, the reverse of the field order.
     */
    public ListItem(String title, String subtitle, String detail, boolean pinned, boolean visible) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.visible = visible;
        this.pinned = pinned;
    }
}
