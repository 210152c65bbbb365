/*
 * Applies loaded conversations to ChatForwardFragment. It hides the spinner, rebuilds
 * conversations with a saved-messages row first, and refreshes the adapter. It then re-runs filter
 * with the parent's current query, so a search typed during loading still applies.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.chathistory.ConversationItem;

import java.util.List;

final class ChatUpdateRunnable implements Runnable {
    final ChatLoadCallback callback;
    final List items;

    ChatUpdateRunnable(ChatLoadCallback callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final void run() {
        callback.fragment.progressBar.setVisibility(View.GONE);
        callback.fragment.conversations.clear();
        // The saved-messages row wraps whatever ChatManager holds under the user's own id. The
        // adapter and ChatForwardFragment recognise this row by a cachedTime equal to that id, not
        // by its contents.
        com.pelratia.bisphoneplus.contact.entity.ConversationItem cloudItem = ChatManager.getInstance().getMessage(UserAccount.getInstance().myContact.userId.longValue());
        ConversationItem item = new ConversationItem(cloudItem);
        item.cachedTime = UserAccount.getInstance().myContact.userId;
        callback.fragment.conversations.add(item);
        callback.fragment.conversations.addAll(items);
        callback.fragment.adapter.items = callback.fragment.conversations;
        callback.fragment.adapter.notifyDataSetChanged();

        if (callback.fragment.conversations.isEmpty()) {
            callback.fragment.emptyView.setText(callback.fragment.getString(R.string.conversation_no_chats));
            callback.fragment.recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else {
            callback.fragment.recyclerView.setEmptyViewVisibility(View.GONE);
        }

        // Once the fragment is detached, listener is null and no filter is applied.
        if (callback.fragment.listener != null) {
            callback.fragment.filter(callback.fragment.listener.getSearchQuery());
        }
    }
}
