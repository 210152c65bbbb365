/*
 * Receives the Boolean outcome of ContactUpdateTask and queues NotifyOwnContactTask at priority 2,
 * so the caller's callback runs on the background pool.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class OwnContactCallback implements Callback2 {
    OwnContactCallback(LoadOwnContactCallable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object r) {
        Boolean result = (Boolean) r;
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new NotifyOwnContactTask(this, result));
    }

    final LoadOwnContactCallable owner;
}
