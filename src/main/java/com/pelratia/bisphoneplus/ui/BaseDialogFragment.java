package com.pelratia.bisphoneplus.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.s;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.CloseDialogsEvent;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.i;

/**
 * Dialog fragment sized by tabletMode: a fixed-size dialog on tablets when tabletMode is true,
 * full screen otherwise.
 */
public class BaseDialogFragment extends g implements l.a_2 {

    public boolean tabletMode = true;
    private DismissCallback dismissCallback;

    @Override
    public void d(Bundle outState) {
        // Saved under "tabletModeKey" and read back in the Bundle method below, so a recreated
        // fragment keeps the same sizing mode.
        outState.putBoolean("tabletModeKey", tabletMode);
        super.d(outState);
    }

    @Override
    public final void a(l manager, String tag) {
        s fragmentTransaction = manager.a();
        fragmentTransaction.a((g) this, tag);
        fragmentTransaction.c();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Without saved state, the initial value true is kept.
        if (savedInstanceState != null) {
            tabletMode = savedInstanceState.getBoolean("tabletModeKey");
        }
        if (AppUtils.isTablet() && tabletMode) {
            a(1, android.R.style.Theme_Holo_Light_Dialog);
        } else {
            a(2, R.style.AppTheme);
        }
        A.a((l.a_2)this);
    }
    @Override
    public final void e_() {

    }

    @Override
    public Dialog o_() {
        // Back first pops nested back stacks. The dialog handles back itself only when both are
        // empty.
        return new Dialog(j(), b_3) {
            public final void onBackPressed() {
                if (!BaseDialogFragment.this.closeTopDialogOrBackStack()) {
                    super.onBackPressed();
                }
            }
        };
    }

    /**
     * Returns true after popping one entry from childFragmentManager, or else from A. Returns
     * false when both back stacks are empty.
     */
    public final boolean closeTopDialogOrBackStack() {
        int popedCount;
        l childFragmentManager = l();
        if (childFragmentManager.e() > 0) {
            childFragmentManager.c();
            return true;
        }
        l fragmentManager = A;
        int backStackEntryCount = fragmentManager.e();
        if (backStackEntryCount > 0) {
            fragmentManager.c();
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
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Every dialog overwrites Main.viewRef. The weak reference lets the view be collected
        // after the dialog is gone.
        Main.viewRef = new WeakReference<>(view);
    }

    @Override
    public void v() {
        super.v();
        org.greenrobot.eventbus.c.a().b(this);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Only a host implementing DismissCallback is told about dismissal; other hosts are
        // ignored.
        if (context instanceof DismissCallback) {
            dismissCallback = ((DismissCallback) context);
        }
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (Q != null) {
            AppUtils.hideKeyboard(Q.getWindowToken());
        }
    }

    @Override
    public void t() {
        super.t();
        Adjust.onResume();
        // Uses the same tablet rule as the theme choice. -1 is MATCH_PARENT, so non-tablet mode
        // fills the screen.
        if (f_3 != null && f_3.getWindow() != null) {
            if (!AppUtils.isTablet() || !tabletMode) {
                f_3.getWindow().setLayout(-1, -1);
            } else {
                f_3.getWindow().setLayout((int) Main.appContext.getResources().getDimension(R.dimen.dialog_fragment_width), (int) Main.appContext.getResources().getDimension(R.dimen.dialog_fragment_height));
            }
        }
    }

    @Override
    public void u() {
        super.u();
        Adjust.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    @i(a = ThreadMode.ASYNC)
    public void closeDialogsEvent(CloseDialogsEvent eventObject) {
        Main.mainHandler.post(new Runnable() {
            public final void run() {
                a(false);
            }
        });
    }

    /**
     * Implemented by the hosting Context to learn when this dialog closes.
     */
    interface DismissCallback {
        void onDismissed();
    }

}
