/*
 * Carries a target position so that requestScroll on the fragment can run later, for example when
 * posted to a handler. force is always false, since the constructor shown sets it so.
 */
package com.pelratia.bisphoneplus.ui.messaging;

/**
 * Deferred scroll position update runnable.
 */
final class DeferredUpdateRunnable implements Runnable {
    final ChatFragment fragment;
    final Integer position;
    final boolean force;

    DeferredUpdateRunnable(ChatFragment chatFragment, Integer targetPosition) {
        fragment = chatFragment;
        position = targetPosition;
        force = false;
    }

    @Override
    public final void run() {
        ChatFragment.requestScroll(fragment, position, force);
    }
}
