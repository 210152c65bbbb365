/*
 * Background job that calls MessageSender2.resendMessages with false and the id of the Conv held
 * by its ConvRefreshCallback, then returns null.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.concurrent.Callable;

final class ConvRefreshTask implements Callable {
     final ConvRefreshCallback callback;

    ConvRefreshTask(ConvRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        MessageSender2.getInstance().resendMessages(false,this.callback.conv.CID.longValue());
        return null;
    }
}
