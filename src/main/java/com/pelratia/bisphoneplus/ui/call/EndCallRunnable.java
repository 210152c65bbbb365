package com.pelratia.bisphoneplus.ui.call;

import com.pelratia.bisphoneplus.voip.CallManager2;

/**
 * Runs 2 seconds after a call ends. If the fragment is resumed, it notifies the host. Otherwise it leaves
 * ENDED with reason NORMAL pending on CallManager2, whatever the real end reason was.
 */
final class EndCallRunnable implements Runnable {
    final CallingFragment fragment;

    EndCallRunnable(CallingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isResumed()) {
            if (fragment.listener != null) {
                fragment.listener.onCallEnded();
            }
        } else {
            CallManager2.getInstance().pendingStatus = CallManager2.UiMode.ENDED;
            CallManager2.getInstance().pendingEndReason = CallManager2.EndReason.NORMAL;
        }
    }
}
