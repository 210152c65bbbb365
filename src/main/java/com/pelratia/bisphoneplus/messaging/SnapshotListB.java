/*
 * One-element list holding the given SubscriberSnapshot, which inviteMembers passes to
 * BoardMemberStore.saveMembers for a single invited user.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;

import java.util.ArrayList;

public final class SnapshotListB extends ArrayList<SubscriberSnapshot> {
    final BoardSubscriberManager manager;
    final SubscriberSnapshot snapshot;

    public SnapshotListB(BoardSubscriberManager boardSubscriberManager, SubscriberSnapshot snapshot) {
        this.manager = boardSubscriberManager;
        this.snapshot = snapshot;

        this.add(snapshot);
    }
}
