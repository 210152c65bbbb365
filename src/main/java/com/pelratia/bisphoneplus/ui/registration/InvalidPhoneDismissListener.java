/*
 * OK button handler for the invalid phone number dialog shown by VerificationResultRunnable; a
 * click only closes the dialog and leaves the user on the phone screen.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.content.DialogInterface;

final class InvalidPhoneDismissListener implements DialogInterface.OnClickListener {
    final VerificationResultRunnable runnable;
    
    
    InvalidPhoneDismissListener(VerificationResultRunnable runnable) {
        this.runnable = runnable;
    }
    
    
    @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    
}
