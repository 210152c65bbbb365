/*
 * Runnable that sets the bottom bar items from R.xml.bottomtbar_tabs. Only after that does it
 * attach MainActivity$27$1 as click listener to what bottomBar.c returns for
 * R.id.bottom_bar_disco.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.R;

final class MainActivity$27 implements Runnable {
    final MainActivity activity;

    MainActivity$27(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public final void run() {
        activity.bottomBar.setItems(R.xml.bottomtbar_tabs);
        activity.bottomBar.c(R.id.bottom_bar_disco).setOnClickListener(new MainActivity$27$1(this));
    }
}
