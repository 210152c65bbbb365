package com.pelratia.bisphoneplus.gallery.browser;

import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;

/**
 * Opens the forward dialog for the browser's selected media on the main thread, through the host
 * that shows shared media. Nothing happens once the browser is detached from its host.
 */
final class ForwardRunnable implements Runnable {
    private final MediaBrowserFragment fragment;
    private final ForwardData data;

    ForwardRunnable(MediaBrowserFragment fragment, ForwardData data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public final void run() {
        if (fragment.mediaCallbacks != null) {
            fragment.mediaCallbacks.showForwardDialog(data);
        }
    }
}
