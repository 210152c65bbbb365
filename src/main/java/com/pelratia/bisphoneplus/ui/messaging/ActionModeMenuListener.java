/*
 * Dispatches clicks on the chat's selection-mode toolbar to the ChatFragment, acting on the
 * messages held in the shared static ChatRowHolder.selectedMessages. Delete and forward hand the
 * whole selection to the fragment and return at once. Reply and copy do their work here and then
 * reach exitSelectionMode.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.util.ClipboardUtil;

import core.comn.type.ReplyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles menu item selections in the contextual action bar (action mode).
 */
final class ActionModeMenuListener implements Toolbar.OnMenuItemClickListener {
    final ChatFragment fragment;

    ActionModeMenuListener(ChatFragment chatFragment) {
        fragment = chatFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Every branch returns true, so each click counts as handled, including an unknown item
        // id. That id leaves selection mode untouched.
        switch (item.getItemId()) {
            case R.id.action_mode_chat_delete:
                // Delete and forward return before the exitSelectionMode call below, so selection
                // mode is not left from here for them.
                fragment.showDeleteDialog(ChatRowHolder.selectedMessages, true);
                return true;

            case R.id.action_mode_chat_forward:
                ChatFragment.forwardSelectedMessages(fragment);
                return true;

            case R.id.action_mode_chat_reply:
                // Reply only acts when exactly one message is selected. With zero or several, the
                // switch breaks and selection mode still ends without a reply being set.
                if (ChatRowHolder.selectedMessages.size() == 1) {
                    final long messageId = ChatRowHolder.selectedMessages.keyAt(0);
                    List<ChatMessage> replyMessages = new ArrayList<ChatMessage>() {
                        {
                            add(ChatRowHolder.selectedMessages.get(messageId));
                        }
                    };
                    if (replyMessages.size() == 1) {
                        // Old reply state is cleared before the new ReplyInfo is stored and
                        // forward state after it, so the composer ends up holding this reply and
                        // no pending forward.
                        fragment.clearReplyState();
                        fragment.replyInfo = new ReplyInfo(
                                replyMessages.get(0).sequence,
                                replyMessages.get(0).modifiedTime,
                                replyMessages.get(0).msgType,
                                replyMessages.get(0).getPreviewText());
                        fragment.clearForwardState();
                        ChatFragment.showReplyView(fragment, fragment.replyInfo);
                    }
                    break;
                }
                break;

            case R.id.action_mode_chat_copy:
                int count = ChatRowHolder.selectedMessages.size();
                StringBuilder sb = new StringBuilder();
                // Texts are joined in index order with a newline, skipping null messages and empty
                // text. For texts "hi", "" and "yo" the clipboard gets "hi\nyo". With nothing
                // usable, an empty string is copied.
                for (int idx = 0; idx < count; ++idx) {
                    long id = ChatRowHolder.selectedMessages.keyAt(idx);
                    ChatMessage message = ChatRowHolder.selectedMessages.get(id);

                    if (message != null && !TextUtils.isEmpty(message.text)) {
                        if (sb.length() > 0) {
                            sb.append("\n");
                        }
                        sb.append(message.text);
                    }
                }
                ClipboardUtil.copyToClipboard(fragment.getActivity(), sb.toString());
                break;

            default:
                return true;
        }

        fragment.exitSelectionMode();
        return true;
    }
}
