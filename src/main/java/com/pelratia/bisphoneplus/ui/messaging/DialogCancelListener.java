/*
 * Dialog button handler that cancels the dialog, so any OnCancelListener set on it runs, unlike a
 * plain dismiss.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final ChatMenuItemClickListener menuListener;
    DialogCancelListener(ChatMenuItemClickListener menuListener) { this.menuListener = menuListener; }

    @Override
    public final void onClick(DialogInterface d, int which) {
        d.cancel();
    }
}
