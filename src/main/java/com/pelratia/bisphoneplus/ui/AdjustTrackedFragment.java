/*
 * Base for fragments that report resume and pause to the Adjust SDK, hide the soft keyboard once
 * the host activity is created, and publish each newly created view through a weak reference in
 * Main.viewRef.
 */
package com.pelratia.bisphoneplus.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.lang.ref.WeakReference;

public abstract class AdjustTrackedFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            AppUtils.hideKeyboard(getView().getWindowToken());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The weak reference lets the view be collected once released, and each later
        // onViewCreated replaces the previous one.
        Main.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
