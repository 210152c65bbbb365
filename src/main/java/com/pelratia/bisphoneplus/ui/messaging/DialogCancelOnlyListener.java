/*
 * Button handler that only cancels the dialog; cancelling runs the dialog's cancel listener before
 * the dialog is dismissed.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.DialogInterface;

final class DialogCancelOnlyListener implements DialogInterface.OnClickListener {
    final ChatMenuItemClickListener menuListener;
    DialogCancelOnlyListener(ChatMenuItemClickListener menuListener) { this.menuListener = menuListener; }

    @Override
    public final void onClick(DialogInterface d, int which) {
        d.cancel();
    }
}
