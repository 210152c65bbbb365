/*
 * Asks IsBlockedTask on the write queue about memberId. BooleanResultCallback then moves the
 * answer through NotifyBooleanTask to callback on the background pool.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.IsBlockedTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

final class LoadMembershipCallable implements Callable<Void> {
    LoadMembershipCallable(ContactManager manager, long memberId, Callback2 callback) {
        this.manager = manager;
        this.memberId = memberId;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        WriteQueue.queue.putSafely(new IsBlockedTask(memberId,
                new BooleanResultCallback(this)));
        return null;
    }

    private final ContactManager manager;
    private final long memberId;
    /**
     * NotifyBooleanTask calls this unguarded, so it must be non-null.
     */
    final Callback2 callback;
}
