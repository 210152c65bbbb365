/*
 * First step of the startup load started by StickerManager's constructor: it queues a
 * PackQueryTask on WriteQueue whose cursor goes to StickerCursorCallback. The callback it holds
 * counts loadedLatch down and is reached twice further along the chain.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.StickerPackStore;
import com.pelratia.bisphoneplus.database.store.PackQueryTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

 final class StickerLoadTask implements Callable {
    final StickerManager manager;
    final Callback2 callback;
     StickerLoadTask(StickerManager stickerManager, Callback2 callback) {
         manager = stickerManager;
         this.callback = callback;
     }
     @Override
        public final Object call() throws Exception {
            StickerCursorCallback cursorCallback = new StickerCursorCallback(this);
            WriteQueue.queue.putSafely(new PackQueryTask(cursorCallback));
            return null;
        }
}
