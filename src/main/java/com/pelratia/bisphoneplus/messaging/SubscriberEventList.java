/*
 * A one-item list of board events holding the given board's subscriber status, built by
 * UploadDoneCallback and passed to BoardDao.saveBoards. It also keeps that callback and the board
 * info, and the board info must be non-null.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class SubscriberEventList extends ArrayList<BoardEvent> {
    final com.pelratia.bisphoneplus.messaging.UploadDoneCallback outer;
    final SubscriberInfo info;

    SubscriberEventList(final com.pelratia.bisphoneplus.messaging.UploadDoneCallback callback,
                        final SubscriberInfo
                                subscriberInfo) {
        super();
        outer = callback;
        info = subscriberInfo;
        add((info.subscriberStatus));
    }
}
