/*
 * Starts the pack-state sync by queuing a read of the stored packs on WriteQueue. Its cursor
 * reaches StateCursorCallback and then StateDispatchTask, which acts on each pack through the
 * manager.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.StickerPackStore;
import com.pelratia.bisphoneplus.database.store.PackCursorTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

public final class StateQueryTask implements Callable {
    final StickerManager manager;

    public StateQueryTask(StickerManager stickerManager) {
        manager = stickerManager;
    }

    public final Object call() throws Exception {
        StateCursorCallback cursorCallback = new StateCursorCallback(this);
        WriteQueue.queue.putSafely(new PackCursorTask(cursorCallback));
        return null;
    }
}
