/*
 * Lets a caller block until the board list has finished loading and then receive the channel
 * boards. It waits on the manager's initLatch, which BoardsFromCursorTask counts down once the
 * cursor has been read.
 */
package com.pelratia.bisphoneplus.messaging;


import java.util.ArrayList;
import java.util.concurrent.Callable;
import com.pelratia.bisphoneplus.data.board.Callback2;

public final class AwaitBoardsTask implements Callable {
    final BoardManager manager;
    final Callback2 callback;

    public AwaitBoardsTask(BoardManager manager, Callback2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        // Blocks this worker thread until initLatch reaches zero, so the callback never sees a
        // half-filled channelBoards list.
        manager.initLatch.await();
        // Passes a fresh copy, so the receiver may change it without touching the manager's list;
        // group boards are not included.
        callback.onResult(new ArrayList<>(manager.channelBoards));

        return null;
    }
}
