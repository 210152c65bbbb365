/*
 * Click listener that forwards every click to the activity's onDiscoveryTabClick.
 */
package com.pelratia.bisphoneplus.ui;

import android.view.View;

final class MainActivity$27$1 implements android.view.View.OnClickListener {
    final MainActivity$27 parent;

    MainActivity$27$1(MainActivity$27 mainactivitynamespace10) {
        parent = mainactivitynamespace10;
    }

    @Override
    public final void onClick(View view) {
        parent.activity.onDiscoveryTabClick();
    }
}
