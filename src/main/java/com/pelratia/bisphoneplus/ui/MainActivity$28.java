/*
 * Runnable wrapper that calls the activity's refresh when run, so a refresh can be posted.
 */
package com.pelratia.bisphoneplus.ui;

final class MainActivity$28 implements Runnable {
    final MainActivity activity;

    MainActivity$28(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public final void run() {
        activity.refresh();
    }
}
