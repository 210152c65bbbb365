/*
 * Holds a one-element list with one subscriber snapshot, so SubscriptionHandler can pass a single
 * membership record to BoardMemberStore.saveMembers.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;

import java.util.ArrayList;

final class SubscriberSingleList extends ArrayList<SubscriberSnapshot> {
    final SubscriptionHandler handler;
    final SubscriberSnapshot snapshot;

    SubscriberSingleList(SubscriptionHandler handler, SubscriberSnapshot snapshot) {
        this.handler = handler;
        this.snapshot = snapshot;
        // The snapshot is the list's only element.
        add(snapshot);
    }
}
