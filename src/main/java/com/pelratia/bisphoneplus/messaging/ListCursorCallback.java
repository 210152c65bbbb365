/*
 * Receives the cursor of recent stickers read from the database and, on the background pool,
 * replaces the manager's recentStickers with the rows it holds. When built with reload set, as on
 * the initial load, it then releases recentLatch so that waiting getRecentStickers calls proceed.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

import java.util.concurrent.Callable;

final class ListCursorCallback implements CursorCallback {
    final StickerManager manager;
    final boolean reload;

    ListCursorCallback(StickerManager stickerManager, boolean oldReload) {
        manager = stickerManager;
        reload = oldReload;
    }

    public final void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Callable() {
            public final Object call() throws Exception {

                manager.recentStickers = StickerManager.stickersFromCursor(cursor);
                // Only the initial load counts down here. recentLatch starts at one, so later
                // reloads just swap the list.
                if (reload) {
                    manager.recentLatch.countDown();
                }
                return null;
            }
        });

    }
}
