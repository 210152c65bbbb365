/*
 * Callback for the placeholder contact save made while sending outgoing text; it ignores the
 * result entirely.
 */
package com.pelratia.bisphoneplus.messaging;
import com.pelratia.bisphoneplus.data.board.Callback2;


final class NoopCallback implements Callback2 {
    final OutgoingTextCallback parent;

    NoopCallback(OutgoingTextCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object payload) {

    }
}
