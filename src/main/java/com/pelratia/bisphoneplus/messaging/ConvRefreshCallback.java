/*
 * Serves as the completion callback that NewConvResponseHandler gives to UpdateConversationIdTask.
 * It ignores its result and queues a ConvRefreshTask at priority 2 on the background pool, keeping
 * the Conv for that task.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import core.conv.type.Conv;

final class ConvRefreshCallback implements Callback2 {
     final Conv conv;
     final NewConvResponseHandler handler;

    ConvRefreshCallback(NewConvResponseHandler handler, Conv conv) {
        this.handler = handler;
        this.conv = conv;
    }
    

    @Override
    public void onResult(Object result) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ConvRefreshTask(this));
    }
}
