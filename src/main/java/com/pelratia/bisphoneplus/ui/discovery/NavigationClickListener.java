package com.pelratia.bisphoneplus.ui.discovery;

final class NavigationClickListener implements android.view.View.OnClickListener {
    final DiscoveryFragment fragment;

    NavigationClickListener(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        // Back navigation only acts when the parent fragment is a DialogFragment; otherwise the click
        // is ignored.
        if (fragment.getParentFragment() instanceof android.support.v4.app.DialogFragment) {
            ((android.support.v4.app.DialogFragment) fragment.getParentFragment()).dismiss();
        }
    }
}
