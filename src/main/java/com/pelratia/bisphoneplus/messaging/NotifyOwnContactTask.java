/*
 * Delivers the outcome of the own-contact update to LoadOwnContactCallable's callback on the
 * background pool, and skips delivery when that callback is null.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.concurrent.Callable;

final class NotifyOwnContactTask implements Callable<Void> {
    NotifyOwnContactTask(OwnContactCallback outer, Boolean result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public Void call() throws Exception {
        if (outer.owner.callback != null) {
            outer.owner.callback.onResult(result);
        }
        return null;
    }

    private final OwnContactCallback outer;
    private final Boolean result;
}
