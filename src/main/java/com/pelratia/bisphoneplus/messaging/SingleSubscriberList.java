/*
 * One-element list wrapping a single board event, letting one event go where a list of events is
 * taken. The manager and event are kept as fields.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;

import java.util.ArrayList;

public final class SingleSubscriberList extends ArrayList<BoardEvent> {
    final BoardManager manager;
    final BoardEvent event;

    public SingleSubscriberList(BoardManager manager, BoardEvent event) {
        super();
        this.manager = manager;
        this.event = event;
        add(this.event);
    }
}
