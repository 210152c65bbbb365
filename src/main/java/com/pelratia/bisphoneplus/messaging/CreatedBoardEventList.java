/*
 * Holds a one-element list with a board event from a leader join, keeping the handler and the
 * event alongside it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;

import java.util.ArrayList;

final class CreatedBoardEventList extends ArrayList<BoardEvent> {
    final LeaderJoinCallback handler;
    final BoardEvent event;

    CreatedBoardEventList(LeaderJoinCallback handler, BoardEvent event) {
        this.handler = handler;
        this.event = event;
        // The event stored in the field is also the list's only element.
        add(event);
    }
}
