/*
 * One profile list row: view type, text, and optional admin or setting data.
 */
package com.pelratia.bisphoneplus.ui.group;

import com.pelratia.bisphoneplus.contact.entity.ContactBundle;

public final class ChannelProfileItem {
    public int type;
    public String text;
    public ContactBundle admin;
    public GroupProfileItem setting;
}
