/*
 * Waits until the startup load has finished, then passes the callback the cached sticker list for
 * the given id, looked up as a key of stickerPagesCache. An unknown id gives null, and a known one
 * gives the cached list itself, not a copy.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.concurrent.Callable;

public final class StickerPageLoader implements Callable {
    final Callback2 callback;
    final StickerManager manager;
    final String stickerId;

    public StickerPageLoader(StickerManager stickerManager, Callback2 callback, String stickerId) {
        manager = stickerManager;
        this.callback = callback;
        this.stickerId = stickerId;
    }

    @Override
    public final Object call() throws Exception {
        manager.loadedLatch.await();

        callback.onResult(manager.stickerPagesCache.get(stickerId));
        return null;
    }
}
