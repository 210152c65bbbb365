/*
 * Reacts to scroll state changes of the message RecyclerView. It pads the visible range by three
 * items on each side and refreshes that range once scrolling is idle. It also hides the fab near
 * the end. Unless displayMode is APPEND, it loads more: a backward query for a rank 13 item near
 * the top, and mode 1 or mode 0 fetches when the padded range nears either end.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.model.SortableMessage;

import core.conv.type.TLQuery;

import java.util.List;

final class MessageScrollListener extends RecyclerView.OnScrollListener {
    final ChatFragment chat;

    MessageScrollListener(ChatFragment fragment) {
        this.chat = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        if (chat.messages.size() == 0) {
            return;
        }
        // Any scroll state change resets the adapter's focused position to -1.
        if (chat.messageAdapter.focusedPosition != -1) {
            chat.messageAdapter.markFocused(view, -1);
        }
        int first = chat.layoutManager.findFirstVisibleItemPosition();
        int last = chat.layoutManager.findLastVisibleItemPosition();
        int firstFutureVisible = first - 3;
        int lastFutureVisible = last + 3;

        // For example, first visible 1 gives -2, clamped to 0. With 30 messages and last visible
        // 28, 31 becomes 29.
        if (firstFutureVisible < 0) {
            firstFutureVisible = 0;
        }

        if (lastFutureVisible < 0) {
            lastFutureVisible = 0;
        } else if (lastFutureVisible >= chat.messages.size()) {
            lastFutureVisible = chat.messages.size() - 1;
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // A new Handler with zero delay defers the refresh until after this callback returns.
            new Handler().postDelayed(new ScrollPrefetchRunnable(this, newState, firstFutureVisible, lastFutureVisible), 0L);
        }

        // Hides the fab when the padded end is the last item, or, in non-board
        // chats, when it reaches the conversation's last sequence.
        if (!chat.conversation.placeholder && chat.messages.get(lastFutureVisible).message.sequence >= chat.conversation.getLastSequence() || chat.messages.size() - 1 == lastFutureVisible) {
            chat.fab.setVisibility(View.INVISIBLE);
        }

        if (chat.displayMode == ChatFragment.DisplayMode.APPEND) {
            return;
        }

        SortableMessage item;
        if (chat.messages.size() > 0) {
            List<SortableMessage> items = chat.messages;
            // Looks eight items above the padded start, clamped to 0. For example, first visible
            // 12 gives 9 and then index 1.
            int index = firstFutureVisible - 8;
            item = items.get(index <= 0 ? 0 : index);
        } else {
            item = null;
        }

        if (item != null && item.rank == 13) {
            chat.conversation.enqueueMessage(item.message.sequence, item.conversation, TLQuery.BACKWARD);
        }

        // Once the padded start reaches lastSequence, both saved bounds are cleared.
        if (chat.lastSequence != null && chat.messages.get(firstFutureVisible).message.sequence >= chat.lastSequence) {
            chat.lastSequence = null;
            chat.firstSequence = null;
        }

        // Each fetch is skipped while its hasPending flag is true; MessageRangeLoader and the
        // remote callbacks set these flags. Placeholder conversations reload through loadMessages
        // instead.
        if (firstFutureVisible < 10 && !chat.hasPendingNewer) {
            if (chat.conversation != null && chat.conversation.placeholder) {
                chat.loadMessages();
                return;
            }
            chat.fetchMessages(1, chat.messages.get(0).message.sequence - 1L, null);
            return;
        } else if (chat.findLastSentMessage() != null && lastFutureVisible > (chat.messages.size() - 10) && !chat.hasPendingOlder) {
            chat.fetchMessages(0, chat.findLastSentMessage().message.sequence, null);
            return;
        } else {
            return;
        }

    }
}
