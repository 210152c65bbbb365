/*
 * Waits until the manager's initLatch opens, then hands the callback one new list holding the
 * channel boards followed by the group boards. call blocks its thread for that wait and returns
 * null.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SubscriptionListCallable implements Callable {

    final BoardManager boardManager;
    final Callback2 callback;

    public SubscriptionListCallable(BoardManager boardManager, Callback2 callback) {
        this.boardManager = boardManager;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        // Synchronization is required before the list is ready.
        boardManager.initLatch.await();

        // A new list, so later additions or removals in the manager's collections do not change
        // what the callback was given.
        final List<SubscriberInfo> boards = new ArrayList<>();
        boards.addAll(boardManager.channelBoards);
        boards.addAll(boardManager.groupBoards);

        callback.onResult(boards);

        return null;
    }
}
