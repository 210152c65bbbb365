/*
 * Callback2 that reruns the fragment's initial call log load when invoked, ignoring the result and
 * doing nothing unless the fragment is resumed.
 */
package com.pelratia.bisphoneplus.ui.call;

import com.pelratia.bisphoneplus.data.board.Callback2;

public final class CallFragmentReloader implements Callback2 {
    final CallFragment fragment;

    public CallFragmentReloader(CallFragment fragment) { this.fragment = fragment; }

    @Override public void onResult(Object result) {
        if (fragment.isResumed()) fragment.loadCalls(0);
    }
}
