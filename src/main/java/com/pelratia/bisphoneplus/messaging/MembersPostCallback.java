/*
 * Posts a ThreadWithItems event for the stored board id, carrying the list it receives. The result
 * must be an ArrayList or the cast throws a ClassCastException.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.ThreadWithItems;
import com.pelratia.bisphoneplus.data.board.Callback2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

final class MembersPostCallback implements Callback2 {
    final BoardSubscriberManager manager;
    final long boardId;

    MembersPostCallback(BoardSubscriberManager boardSubscriberManager, long boardId) {
        this.manager = boardSubscriberManager;
        this.boardId = boardId;
    }

    @Override
    public final void onResult(Object items) {
        EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) items));
    }
}
