/*
 * Receives the Boolean answer to the blocked-member query started by LoadMembershipCallable and
 * passes it to NotifyBooleanTask on the background pool.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class BooleanResultCallback implements Callback2 {

    BooleanResultCallback(LoadMembershipCallable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object r) {
        // A result that is not a Boolean throws ClassCastException here.
        Boolean result = (Boolean) r;
        BackgroundTaskExecutor.backgroundPool.submit(new NotifyBooleanTask(this, result));
    }


    final LoadMembershipCallable owner;
}
