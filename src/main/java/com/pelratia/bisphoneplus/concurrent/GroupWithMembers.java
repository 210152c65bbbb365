/*
 * Pairs a group id with member ids; the list reference is kept, so later edits by the caller show
 * through.
 */
package com.pelratia.bisphoneplus.concurrent;

import java.util.ArrayList;

public final class GroupWithMembers {
    public final long groupId;
    public final ArrayList<Long> memberIds;

    public GroupWithMembers(long groupId, ArrayList<Long> memberIds) {
        this.groupId = groupId;
        this.memberIds = memberIds;
    }
}
