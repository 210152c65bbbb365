/*
 * Reads every stored board from a cursor and fills the BoardManager's state. Each record goes into
 * boardCache; boards that are not being removed are split into channel and group lists, and unread
 * counters are summed. Both lists are then sorted, and the manager's initLatch is counted down so
 * that tasks waiting on it can run.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardQuery;

import core.bord.type.BoardType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

final class BoardsFromCursorTask implements Callable {
    final BoardCursorListener listener;
    final Cursor cursor;

    BoardsFromCursorTask(BoardCursorListener listener, Cursor cursor) {
        this.listener = listener;
        this.cursor = cursor;
    }

    @Override
    public final Object call() throws Exception {
        // BoardQuery.readBoards turns the cursor into SubscriberInfo records.
        List<SubscriberInfo> list = BoardQuery.readBoards(cursor);
        // The four counters are reset before the loop, because the loop only ever adds to them.
        listener.loadTask.manager.channelUnreadBoards = 0;
        listener.loadTask.manager.channelUnreadTotal = 0;
        listener.loadTask.manager.groupUnreadBoards = 0;
        listener.loadTask.manager.groupUnreadTotal = 0;
        for (SubscriberInfo info : list) {
            // Every record is cached by boardId, including ones being removed, so lookups through
            // boardCache still find them.
            listener.loadTask.manager.boardCache.put(info.subscriberStatus.boardId, info);
            // Boards being removed stay in the cache but are left out of both lists and both
            // counters.
            if (info.isRemoving()) {
                continue;
            }
            // Types other than CHANNEL or GROUP are cached but added to no list.
            if (info.subscriber.boardType == BoardType.CHANNEL) {
                listener.loadTask.manager.channelBoards.add(info);
                listener.loadTask.manager.channelUnreadTotal += BoardManager.unreadCount(info);
                // The total adds every unread message, while the board counter counts boards with
                // any unread; for unread counts 3, 0 and 2 the total is 5 and the board count is
                // 2.
                if (BoardManager.unreadCount(info) > 0) {
                    listener.loadTask.manager.channelUnreadBoards++;
                }
            } else if (info.subscriber.boardType == BoardType.GROUP) {
                listener.loadTask.manager.groupBoards.add(info);
                listener.loadTask.manager.groupUnreadTotal += BoardManager.unreadCount(info);
                if (BoardManager.unreadCount(info) > 0) {
                    listener.loadTask.manager.groupUnreadBoards++;
                }
            }
        }
        // Sorting uses the natural order of SubscriberInfo.
        if (listener.loadTask.manager.groupBoards.size() > 0) {
            Collections.sort(listener.loadTask.manager.groupBoards);
        }
        if (listener.loadTask.manager.channelBoards.size() > 0) {
            Collections.sort(listener.loadTask.manager.channelBoards);
        }
        // Must come last, after both lists are filled and sorted, because AwaitBoardsTask and
        // ChannelListTask start reading as soon as the latch opens.
        listener.loadTask.manager.initLatch.countDown();

        return null;
    }
}
