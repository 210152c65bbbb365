package com.pelratia.bisphoneplus.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Base fragment that reports resume and pause to Adjust and keeps the latest created view in
 * Main.viewRef.
 */
public abstract class AdjustTrackedFragment extends Fragment {

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (Q != null) {
            AppUtils.hideKeyboard(Q.getWindowToken());
        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // A weak reference, so holding the view here never keeps a destroyed view alive.
        Main.viewRef = new WeakReference<>(view);
    }

    @Override
    public void t() {
        super.t();
        Adjust.onResume();
    }

    @Override
    public void u() {
        super.u();
        Adjust.onPause();
    }
}
