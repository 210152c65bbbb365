/*
 * Shows a code-send failure under the code field, reaching the fragment's views through the
 * callback, task and watcher chain. Receipt and token errors read as an invalid code. Every other
 * code shows a generic error and is reported to Crashlytics with its numeric value.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.logger.NonFatal;

import com.crashlytics.android.Crashlytics;

import core.comn.type.FailureCode;

final class ShowFailureTask implements Runnable {
    private final SendTokenCallback sendTokenCallback;
    private final FailureCode failureCode;

    ShowFailureTask(SendTokenCallback sendTokenCallback, FailureCode failureCode) {
        this.sendTokenCallback = sendTokenCallback;
        this.failureCode = failureCode;
    }

    @Override
    public void run() {
        // A null failureCode throws NullPointerException at this switch.
        switch (failureCode) {
            case INVALID_VERIF_RECEIPT:
            case INVALID_VERIF_TOKEN:
                // INVALID_VERIF_RECEIPT also comes from DelayedVerifTask when no receipt is
                // stored, so the user sees the same invalid-code text.
                sendTokenCallback.delayedVerifTask
                        .codeTextWatcher
                        .enterCodeFragment
                        .invalidCodeText
                        .setText(sendTokenCallback.delayedVerifTask.codeTextWatcher.enterCodeFragment.getContext().getString(R.string.registration_invalid_code));
                sendTokenCallback.delayedVerifTask.codeTextWatcher.enterCodeFragment.invalidCodeText.setVisibility(View.VISIBLE);
                break;
            default:
                sendTokenCallback.delayedVerifTask
                        .codeTextWatcher
                        .enterCodeFragment
                        .invalidCodeText
                        .setText(sendTokenCallback.delayedVerifTask.codeTextWatcher.enterCodeFragment.getContext().getString(R.string.registration_error));
                sendTokenCallback.delayedVerifTask
                        .codeTextWatcher
                        .enterCodeFragment
                        .invalidCodeText
                        .setVisibility(View.VISIBLE);
                // Reports the unmatched code as a non-fatal exception, so it is recorded while the
                // app keeps running.
                Crashlytics.logException(new NonFatal("Registration Send Token Unknown Failure Code: " + failureCode.getValue()));
                break;
        }
    }
}
