/*
 * Handles the reply to a resend-SMS request. Any reply that is not a VerifFlow message, null
 * included, undoes the count increase EnterCodeFragment made before sending, so failed sends do
 * not use up the resend limit.
 */
package com.pelratia.bisphoneplus.ui.registration;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.squareup.wire.Message;

import core.mems.type.VerifFlow;

final class ResendCallback implements Callback2 {
    final EnterCodeFragment enterCodeFragment;

    ResendCallback(EnterCodeFragment enterCodeFragment) {
        this.enterCodeFragment = enterCodeFragment;
    }

    @Override
    public void onResult(Object m) {
        Message msg = (Message) m;
        if (msg == null || !(msg instanceof VerifFlow)) {
            int limitCount = PreferenceScope.OTHER.getInt("registerTokenLimitCount", 0);
            PreferenceScope.OTHER.putInt("registerTokenLimitCount", --limitCount);
        }
    }
}
