/*
 * Starts the board load chain. It queues an AllBoardsQuery whose cursor goes to
 * BoardCursorListener, then BoardsFromCursorTask, which ends by counting down the manager's
 * initLatch.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.AllBoardsQuery;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

final class BoardLoadTask implements Callable {
    final BoardManager manager;

    BoardLoadTask(BoardManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object call() throws Exception {
        BoardCursorListener cursorListener = new BoardCursorListener(this);
        // Only queues the query and returns; the boards are filled in asynchronously later, so
        // callers must wait on initLatch before reading them.
        WriteQueue.queue.putSafely(new AllBoardsQuery(cursorListener));
        return null;
    }
}
