/*
 * Delivers the blocked-member answer to LoadMembershipCallable's callback from the background
 * pool; a null result is passed through as is.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.concurrent.Callable;

final class NotifyBooleanTask implements Callable<Void> {
    NotifyBooleanTask(BooleanResultCallback outer, Boolean result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public Void call() throws Exception {
        outer.owner.callback.onResult(result);
        return null;
    }

    private final BooleanResultCallback outer;
    private final Boolean result;
}
