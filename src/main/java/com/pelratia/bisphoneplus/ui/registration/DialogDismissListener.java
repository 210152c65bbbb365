/*
 * Dismisses the dialog whose button was pressed. ShowLimitDialogTask attaches it as the OK button
 * of the request-limit dialog.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final ShowLimitDialogTask showLimitDialogTask;

    DialogDismissListener(ShowLimitDialogTask showLimitDialogTask) {
        this.showLimitDialogTask = showLimitDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
