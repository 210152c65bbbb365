/*
 * Shows an alert saying the resend-SMS request limit has been reached, with a single OK button
 * that dismisses it. EnterCodeFragment posts it while the 20-minute limit window is still open.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.support.v7.app.AlertDialog;

import com.pelratia.bisphoneplus.R;

final class ShowLimitDialogTask implements Runnable {
    final EnterCodeFragment enterCodeFragment;

    ShowLimitDialogTask(EnterCodeFragment enterCodeFragment) {
        this.enterCodeFragment = enterCodeFragment;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(enterCodeFragment.getContext(), R.style.AppCompatAlertDialogStyleInfo);
        builder.setTitle(R.string.profile_BisPhone);
        builder.setMessage(R.string.registration_alert_dialog_limit_request);
        builder.setPositiveButton(R.string.group_ok_upper_case, new DialogDismissListener(this));
        builder.show();
    }
}
