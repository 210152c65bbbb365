package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.ResultCallback;

/**
 * Ignores the result of auto-saving a contact for an incoming message.
 */
final class EmptyCallback implements ResultCallback {
    final IncomingMessageCallback parent;

    EmptyCallback(IncomingMessageCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object contact) {
        // do nothing..
    }
}
