package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.ResultCallback;

/**
 * Ignores the result of auto-saving a contact for an outgoing text.
 */
final class NoopCallback implements ResultCallback {
    final OutgoingTextCallback parent;

    NoopCallback(OutgoingTextCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object payload) {

    }
}
