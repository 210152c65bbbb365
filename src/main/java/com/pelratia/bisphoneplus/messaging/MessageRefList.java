package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;

import java.util.ArrayList;

/**
 * A {@link java.util.List} holding the subscriber status of the board a
 * message is forwarded to.
 */
final class MessageRefList extends ArrayList<BoardEvent> {
    /**
     * Starts with exactly one element, the listener board's status. It is the list handed to
     * BoardDao.saveBoards.
     */
    private final ForwardSendListener listener;

    MessageRefList(ForwardSendListener listener) {
        this.listener = listener;
        add(listener.subscriber.subscriberStatus);
    }
}
