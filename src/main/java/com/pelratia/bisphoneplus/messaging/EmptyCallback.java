/*
 * Callback for the contact save made on an incoming message; it ignores the result, so nothing
 * follows the save here.
 */
package com.pelratia.bisphoneplus.messaging;
import com.pelratia.bisphoneplus.data.board.Callback2;


final class EmptyCallback implements Callback2 {
    final IncomingMessageCallback parent;

    EmptyCallback(IncomingMessageCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object contact) {
        // do nothing..
    }
}
