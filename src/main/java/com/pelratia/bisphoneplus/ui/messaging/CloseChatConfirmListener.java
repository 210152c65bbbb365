/*
 * Confirm action for a chat menu dialog: deletes the board for the fragment's conversation, leaves
 * selection mode, then dismisses the dialog.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.DialogInterface;

import com.pelratia.bisphoneplus.messaging.BoardManager;

final class CloseChatConfirmListener implements DialogInterface.OnClickListener {
    final ChatMenuItemClickListener menuListener;
    CloseChatConfirmListener(ChatMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        BoardManager.getInstance().deleteBoard(menuListener.chatFragment.conversation.getConversationId(), false);
        menuListener.chatFragment.exitSelectionMode();
        // Dismiss runs last, after the board delete has been requested and selection mode has been
        // left.
        d.dismiss();
    }
}
