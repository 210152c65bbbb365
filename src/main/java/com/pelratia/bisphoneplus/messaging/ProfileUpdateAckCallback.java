/*
 * Serves as the callback for the resync that ProfileUpdateSender starts after a failure; it
 * ignores the result.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class ProfileUpdateAckCallback implements Callback2 {

    ProfileUpdateAckCallback(ProfileUpdateSender outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object r) {

    }

    private final ProfileUpdateSender outer;
}
