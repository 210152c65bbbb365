/*
 * Starts a single-contact load by queueing ContactFirstFreeQueryTask. Its cursor goes through
 * ReadContactCursorCallback to ReadContactTask, which passes the first contact read to callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.ContactFirstFreeQueryTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

final class LoadContactCallable implements Callable<Void> {
    LoadContactCallable(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        WriteQueue.queue.putSafely(new ContactFirstFreeQueryTask(new ReadContactCursorCallback(this)));
        return null;
    }

    /**
     * ReadContactTask calls this without a null check, so it must be non-null.
     */
    final Callback2 callback;
}
