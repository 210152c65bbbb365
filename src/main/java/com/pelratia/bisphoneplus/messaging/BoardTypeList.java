package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.entity.BoardInfo;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;

final class BoardTypeList extends ArrayList<BoardInfo> {
    final BoardManager manager;
    final SubscriberInfo info;

    BoardTypeList(BoardManager manager, SubscriberInfo info) {
        this.manager = manager;
        this.info = info;
        add(info.subscriber);
    }
}
