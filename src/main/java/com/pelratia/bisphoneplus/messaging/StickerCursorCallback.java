/*
 * Receives the cursor of stored packs read at startup and hands it to a StickerCursorTask on the
 * background pool.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class StickerCursorCallback implements CursorCallback {
    final StickerLoadTask task;

    StickerCursorCallback(StickerLoadTask stickerLoadTask) {
        task = stickerLoadTask;
    }

    public final void onResult(Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new StickerCursorTask(this, cursor));
    }
}
