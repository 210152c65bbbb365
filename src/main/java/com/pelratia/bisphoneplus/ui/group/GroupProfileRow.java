/*
 * One row of the group profile list; viewType decides which other field the adapter reads.
 */
package com.pelratia.bisphoneplus.ui.group;

import com.pelratia.bisphoneplus.contact.entity.ContactBundle;

public final class GroupProfileRow {

    public int viewType;

    public GroupProfileItem profileSetting;

    public String text;

    public ContactBundle member;

    public GroupProfileItem leaveGroupSetting;
}
