/*
 * Resets the chat's panel state when the child fragment back stack becomes empty, unless the
 * fragment is marked as popped. It also repositions the FAB on every back-stack change.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.support.v4.app.FragmentManager;

/**
 * Listener for back stack changes that hides panels when the stack empties.
 */
final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    final ChatFragment fragment;

    BackStackListener(ChatFragment chatFragment) {
        fragment = chatFragment;
    }

    @Override
    public final void onBackStackChanged() {
        if (fragment.getChildFragmentManager().getBackStackEntryCount() == 0
                && !fragment.isFragmentPopped) {
            fragment.panelContainer.hidePanel();
            fragment.layoutMode = 3;
            fragment.clearSelection();
        }
        // Runs on every change, whether the stack emptied or not.
        ChatFragment.positionFab(fragment);
    }
}
