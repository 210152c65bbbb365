/*
 * Completion callback for the contact save started by ConvFetchCallback; it ignores whatever
 * result it receives.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class ConvFetchEmptyCallback implements Callback2 {
    final ConvFetchCallback owner;

    ConvFetchEmptyCallback(ConvFetchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object object) {
    }
}
