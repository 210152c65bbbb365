/*
 * Second step of the startup load. It registers each stored pack in packsById, queues the reads of
 * their stickers and of the recent list, and reports the first of the two counts that loadedLatch
 * waits for.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;
import com.pelratia.bisphoneplus.database.store.StickerTable;
import com.pelratia.bisphoneplus.database.store.StickerIdsQueryTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class StickerCursorTask implements Callable {
    final Cursor cursor;
    final StickerCursorCallback callback;

    StickerCursorTask(StickerCursorCallback stickerCursorCallback, Cursor cursor) {
        callback = stickerCursorCallback;
        this.cursor = cursor;
    }

    public final Object call() throws Exception {
        if (cursor == null) {
            // release both pending loads so that waiters are not blocked
            callback.task.callback.onResult(null);
            callback.task.callback.onResult(null);
            return null;
        }
        for (StickerPack pack : StickerManager.packsFromCursor(cursor)) {
            callback.task.manager.packsById.put(pack.packId, pack);
        }
        // A snapshot of every key in packsById, so packs put there before this point are included
        // in the sticker query.
        ArrayList<String> packIds = new ArrayList<>(callback.task.manager.packsById.keySet());
        CursorCallback pageCallback = new PageCursorCallback(this);
        // With no packs there is nothing to query, so the page step is finished directly with a
        // null cursor, which still counts the latch down.
        if (packIds.size() == 0) {
            pageCallback.onResult(null);
        } else {
            WriteQueue.queue.putSafely(new StickerIdsQueryTask(packIds, pageCallback));
        }
        // initialLoad true makes the recent-sticker read count recentLatch down when it completes.
        StickerManager.reloadRecentStickers(callback.task.manager, true);
        // This is one of the two counts; the other comes from PageCursorTask once the pages are
        // cached, and the two may arrive in either order.
        callback.task.callback.onResult(null);
        return null;
    }
}
