/*
 * Confirm action for leaving a chat. When the call manager's local id equals this conversation's
 * id, it first clears the talking room. It then deletes the board, leaves selection mode and
 * dismisses the dialog.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.content.DialogInterface;

import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.CallManager;

final class ExitChatConfirmListener implements DialogInterface.OnClickListener {
    final ChatMenuItemClickListener menuListener;
    ExitChatConfirmListener(ChatMenuItemClickListener menuListener) { this.menuListener = menuListener; }
    @Override public final void onClick(DialogInterface d, int which) {
        // The null check runs first, and the talking room is cleared only when the ids match,
        // before the board delete.
        if (CallManager.getInstance().getLocalId() != null && CallManager.getInstance().getLocalId() == menuListener.chatFragment.conversation.getConversationId())
            CallManager.getInstance().setTalkingRoom(null, null, null);
        BoardManager.getInstance().deleteBoard(menuListener.chatFragment.conversation.getConversationId(), false);
        menuListener.chatFragment.exitSelectionMode();
        d.dismiss();
    }
}
