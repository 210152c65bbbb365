/*
 * A list of board events preloaded with one entry, the given board's subscriber status. It also
 * keeps the sender and the board info it was built from, and the board info must be non-null
 * because the constructor dereferences it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

public final class DraftSendTask extends ArrayList<BoardEvent> {
    final com.pelratia.bisphoneplus.messaging.MessageSender sender;
    final SubscriberInfo info;

    public DraftSendTask(final com.pelratia.bisphoneplus.messaging.MessageSender messageSender,
                         final SubscriberInfo
                                 subscriberInfo) {
        super();
        sender = messageSender;
        info = subscriberInfo;
        add(info.subscriberStatus);
    }
}
