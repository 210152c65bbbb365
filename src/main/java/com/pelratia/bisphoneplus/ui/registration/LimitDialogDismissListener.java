/*
 * OK button handler for the dialog VerificationResultRunnable shows when the verification result
 * is null; a click only closes it.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.content.DialogInterface;

final class LimitDialogDismissListener implements DialogInterface.OnClickListener {
    final VerificationResultRunnable runnable;
    
    
    LimitDialogDismissListener(VerificationResultRunnable runnable) {
        this.runnable = runnable;
    }
    
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
