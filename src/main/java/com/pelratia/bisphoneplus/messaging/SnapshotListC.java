/*
 * One-element list holding the given SubscriberSnapshot, which joinAsLeader passes to
 * BoardMemberStore.saveMembers to store the current user as leader.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;

import java.util.ArrayList;

public final class SnapshotListC extends ArrayList<SubscriberSnapshot> {
    final BoardSubscriberManager manager;
    final SubscriberSnapshot snapshot;

    public SnapshotListC(BoardSubscriberManager boardSubscriberManager, SubscriberSnapshot subscriberSnapshot) {
        this.manager = boardSubscriberManager;
        this.snapshot = subscriberSnapshot;

        this.add(subscriberSnapshot);
    }
}
