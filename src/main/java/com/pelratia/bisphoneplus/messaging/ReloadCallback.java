/*
 * Used after a removed pack's stickers are deleted from the database. It re-reads the recent
 * stickers with initialLoad false, so the list is replaced without touching recentLatch.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class ReloadCallback implements Callback2 {
    final StickerManager manager;

    ReloadCallback(StickerManager stickerManager) {
        manager = stickerManager;

    }

    @Override
    public final void onResult(Object result) {
        StickerManager.reloadRecentStickers(manager, false);
    }
}
