/*
 * Posted step that calls MainActivity.access$4000 and then begins a transaction from the
 * activity's fragmentManager. It passes that transaction R.id.container_detail with the prepared
 * ChatFragment, then an empty string, and then calls c().
 */
package com.pelratia.bisphoneplus.ui;

import android.support.v4.app.s;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;

final class MainActivity$16$1 implements Runnable {
    final MainActivity$16 parent;
    final ChatFragment fragment;

    MainActivity$16$1(MainActivity$16 mainactivitynamespace1, ChatFragment chatfragment) {
        parent = mainactivitynamespace1;
        fragment = chatfragment;
    }

    @Override
    public final void run() {
        MainActivity.access$4000();
        s fragmentTransaction = parent.activity.fragmentManager.beginTransaction();
        fragmentTransaction.a(R.id.container_detail, fragment);
        fragmentTransaction.a("");
        fragmentTransaction.c();
    }
}
