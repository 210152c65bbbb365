/*
 * Waits on a background thread until both startup steps have finished. It then passes the callback
 * a new list copied from packsById's values, in the HashMap's unspecified order.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class StickerListLoader implements Callable {

    final  Callback2 callback;
    final  StickerManager manager;

    public StickerListLoader(StickerManager stickerManager, Callback2 callback) {
        manager  = stickerManager;
        this.callback = callback;

    }
    @Override
    public final Object call() throws Exception {
        // Blocks until loadedLatch reaches zero; an interruption propagates out of call.
        manager.loadedLatch.await();
        callback.onResult(new ArrayList<>(manager.packsById.values()));
        return null;
    }
}
