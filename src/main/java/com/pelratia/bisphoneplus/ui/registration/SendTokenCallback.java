/*
 * Receives the failure code from a code send and posts ShowFailureTask to Main.mainHandler, which
 * updates the fragment's message view.
 */
package com.pelratia.bisphoneplus.ui.registration;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.comn.type.FailureCode;

final class SendTokenCallback implements Callback2 {
    final DelayedVerifTask delayedVerifTask;

    SendTokenCallback(DelayedVerifTask delayedVerifTask) {
        this.delayedVerifTask = delayedVerifTask;
    }

    @Override
    public void onResult(Object failureCode) {
        Main.mainHandler.post(new ShowFailureTask(this, (FailureCode) failureCode));
    }
}
