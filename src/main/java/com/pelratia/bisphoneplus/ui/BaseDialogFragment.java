/*
 * Dialog fragment base that floats at fixed dimensions on tablets while tabletMode is true, fills
 * the screen otherwise, and routes back presses through nested back stacks. onCreate restores
 * tabletMode before choosing the style, and onResume sizes the window by the same test. The dialog
 * built in onCreateDialog pops a child or parent back-stack entry first and uses default back
 * handling only when both stacks are empty. A CloseDialogsEvent arrives on a background thread and
 * is posted to the main handler before dismissing. A host implementing DismissCallback hears about
 * every dismissal.
 */
package com.pelratia.bisphoneplus.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.CloseDialogsEvent;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class BaseDialogFragment extends DialogFragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Defaults to true; saved under tabletModeKey so a full-screen dialog stays full-screen after
     * recreation.
     */
    public boolean tabletMode = true;
    /**
     * Null unless the attached context implements DismissCallback.
     */
    private DismissCallback dismissCallback;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("tabletModeKey", tabletMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Committing with state loss allowed avoids an exception when shown after the host saved its
     * state, at the cost that the add may be lost on recreation; no back-stack entry is added.
     */
    @Override
    public final void show(FragmentManager manager, String tag) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the style is picked, otherwise the default of true would make a
        // recreated full-screen dialog float on a tablet.
        if (savedInstanceState != null) {
            tabletMode = savedInstanceState.getBoolean("tabletModeKey");
        }
        if (AppUtils.isTablet() && tabletMode) {
            setStyle(1, android.R.style.Theme_Holo_Light_Dialog);
        } else {
            setStyle(2, R.style.AppTheme);
        }
        // Removed again in onDestroy so the fragment manager does not keep a destroyed instance.
        getFragmentManager().addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener)this);
    }
    @Override
    public final void onBackStackChanged() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            public final void onBackPressed() {
                // Default back handling runs only when no back-stack entry was popped.
                if (!BaseDialogFragment.this.closeTopDialogOrBackStack()) {
                    super.onBackPressed();
                }
            }
        };
    }

    /**
     * Returns true after popping one entry from childFragmentManager, or else from
     * getFragmentManager(). Returns false when both back stacks are empty.
     */
    public final boolean closeTopDialogOrBackStack() {
        int popedCount;
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The child stack is checked first, so fragments nested inside the dialog close before the
        // host's entries.
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
            return true;
        }
        FragmentManager fragmentManager = getFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            fragmentManager.popBackStack();
            popedCount = 1;
        } else {
            popedCount = 0;
        }
        if (popedCount != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Held weakly so publishing the latest view does not keep it alive after the dialog goes
        // away.
        Main.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener)this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DismissCallback) {
            dismissCallback = ((DismissCallback) context);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped when onCreateView returned no view, since the keyboard is hidden through that
        // view's window token.
        if (getView() != null) {
            AppUtils.hideKeyboard(getView().getWindowToken());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sized here, after the dialog and its window exist; the branch mirrors the style
            // choice in onCreate.
            if (!AppUtils.isTablet() || !tabletMode) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                getDialog().getWindow().setLayout((int) Main.appContext.getResources().getDimension(R.dimen.dialog_fragment_width), (int) Main.appContext.getResources().getDimension(R.dimen.dialog_fragment_height));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void closeDialogsEvent(CloseDialogsEvent eventObject) {
        // ASYNC delivery runs on a background thread, so dismiss is posted to the main handler to
        // run on the UI thread.
        Main.mainHandler.post(new Runnable() {
            public final void run() {
                dismiss();
            }
        });
    }

    /**
     * Package-private, so only hosts in this package can receive dismissal callbacks.
     */
    interface DismissCallback {
        void onDismissed();
    }

}
