/*
 * A background task that gathers the board ids of every cached group or channel board and searches
 * the stored messages in those boards for the tag text. The cursor goes to CursorLoadedListener,
 * which starts MessageSortTask. That task delivers the sorted result to this task's callback,
 * which is why call itself returns null.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.bord.type.BoardType;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LoadIdsTask implements Callable {

    final BoardManager boardManager;
    final Callback2 callback;
    final BoardType type;
    final String tag;

    public LoadIdsTask(final BoardManager boardManager, final BoardType boardType, final String tag, final Callback2 callback) {
        this.boardManager = boardManager;
        this.type = boardType;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        return fetchIds();
    }

    private Void fetchIds() throws Exception {
        ArrayList<Long> ids = new ArrayList<Long>();
        // The board lists are read under cacheLock, and the finally block releases it even if
        // reading throws.
        this.boardManager.cacheLock.lock();
        try {
            if (this.type == BoardType.GROUP) {
                for (int i = 0, size = this.boardManager.groupBoards.size(); i < size; ++i) {
                    ids.add(this.boardManager.groupBoards.get(i).subscriber.boardId);
                }
            } else if (this.type == BoardType.CHANNEL) {
                for (int i = 0, size = this.boardManager.channelBoards.size(); i < size; ++i) {
                    ids.add(this.boardManager.channelBoards.get(i).subscriber.boardId);
                }
            }
        } finally {
            this.boardManager.cacheLock.unlock();
        }
        // The search starts only after the lock is released, so the lock is not held during the
        // database query.
        MessageDao.searchMessagesByText(ids, this.tag, new CursorLoadedListener(this));
        return null;
    }

}
