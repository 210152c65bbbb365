/*
 * Button handler that dismisses the dialog without cancelling it, so a cancel listener set on the
 * dialog does not run.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final ChatMenuItemClickListener menuListener;
    DialogDismissListener(ChatMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
