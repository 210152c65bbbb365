/*
 * ListItem subclass adding start and end times; its constructor always passes true for both pinned
 * and visible.
 */
package com.pelratia.bisphoneplus.filepicker;

public final class TimedListItem extends ListItem {
    public long startTime;
    public long endTime;

    public TimedListItem(String title, String subTitle, String detailText, long startTime, long endTime) {
        super(title, subTitle, detailText, true, true);
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
