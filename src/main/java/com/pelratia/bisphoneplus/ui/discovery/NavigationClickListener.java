package com.pelratia.bisphoneplus.ui.discovery;

final class NavigationClickListener implements android.view.View.OnClickListener {
    final DiscoveryFragment fragment;

    NavigationClickListener(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        // Back navigation only acts when E is an android.support.v4.app.g; otherwise the click is
        // ignored.
        if (fragment.E instanceof android.support.v4.app.g) {
            ((android.support.v4.app.g) fragment.E).a(false);
        }
    }
}
