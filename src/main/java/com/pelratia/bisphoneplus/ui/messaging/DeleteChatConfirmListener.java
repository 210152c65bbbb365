package com.pelratia.bisphoneplus.ui.messaging;

import android.content.DialogInterface;

import com.pelratia.bisphoneplus.messaging.ChatManager;

/**
 * Confirm action: deletes the conversation up to its last seq, leaves selection mode, then closes
 * the dialog.
 */
final class DeleteChatConfirmListener implements DialogInterface.OnClickListener {
    final ChatMenuItemClickListener menuListener;
    DeleteChatConfirmListener(ChatMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        ChatManager.getInstance().deleteConversation(menuListener.chatFragment.conversation.getConversationId(), menuListener.chatFragment.conversation.getThreadId(), false);
        menuListener.chatFragment.exitSelectionMode();
        d.dismiss();
    }
}
