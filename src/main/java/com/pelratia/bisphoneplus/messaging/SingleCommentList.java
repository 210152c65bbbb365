/*
 * One-element list wrapping a single subscriber snapshot, so one snapshot can be handed where a
 * list is taken. The manager and snapshot are also kept as fields.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;

import java.util.ArrayList;

public final class SingleCommentList extends ArrayList<SubscriberSnapshot> {
    final BoardManager manager;
    final SubscriberSnapshot snapshot;

    public SingleCommentList(BoardManager manager, SubscriberSnapshot snapshot) {
        super();
        this.manager = manager;
        this.snapshot = snapshot;
        add(this.snapshot);
    }
}
