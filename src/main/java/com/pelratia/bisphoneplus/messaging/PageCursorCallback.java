/*
 * Receives the cursor of stickers for every known pack and hands it to a PageCursorTask on the
 * background pool, which fills the page cache and finishes the startup load.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class PageCursorCallback implements CursorCallback {
    final StickerCursorTask task;

    PageCursorCallback(StickerCursorTask stickerCursorTask) {
        task = stickerCursorTask;
    }

    public final void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new PageCursorTask(this, cursor));
    }
}
