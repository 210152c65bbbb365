/*
 * A titled section whose value becomes a header row plus a list row.
 */
package com.pelratia.bisphoneplus.model.discovery;

public class ChannelPageSubItem {
    public String title;
    public ChannelInfoModel value;
}
