/*
 * Runs after a message has been inserted into the store. It calls the outer callback with null
 * only when MessageToEntityCallback did not redirect the message as a stored one, that is, when
 * updated is false.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class DeliveryCallback implements Callback2 {
    final boolean updated;
    final MessageToEntityCallback messageCallback;

    DeliveryCallback(MessageToEntityCallback messageCallback, boolean updated) {
        this.messageCallback = messageCallback;
        this.updated = updated;
    }

    @Override
    public final void onResult(Object arg) {
        if (!updated) {
            messageCallback.callback.onResult(null);
        }
    }
}
