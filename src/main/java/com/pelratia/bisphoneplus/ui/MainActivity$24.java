/*
 * Extends b with the activity, drawer layout and toolbar passed to the base constructor, and runs
 * extra work after each base a call.
 */
package com.pelratia.bisphoneplus.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.b;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.util.AppUtils;

final class MainActivity$24 extends b {
    final MainActivity activity;

    MainActivity$24(MainActivity mainactivity, Activity activity1, DrawerLayout drawerlayout, Toolbar toolbar) {
        super(activity1, drawerlayout, toolbar);
        activity = mainactivity;
    }

    @Override
    public final void a(int i) {
        // After the base call, the keyboard is hidden through AppUtils.hideKeyboard.
        super.a(i);
        AppUtils.hideKeyboard(activity);
    }

    @Override
    public final void a(View view) {
        super.a(view);
        // This runs only for the drawer_view_parent view. A fragment found in
        // R.id.container_detail is passed to a transaction from the activity's fragmentManager,
        // and then d() is called; with no fragment there, nothing happens.
        if (view.getId() == R.id.drawer_view_parent) {
            Fragment fragment1 = activity.fragmentManager.findFragmentById(R.id.container_detail);
            if (fragment1 != null) {
                s fragmenttransaction = activity.fragmentManager.beginTransaction();
                fragmenttransaction.a(fragment1);
                fragmenttransaction.d();
            }
        }
    }
}
