/*
 * Drives a two-step load that jumps the chat to the message an anchor replies to. onResult
 * receives a first page of messages, then queues a HoleQueryTask for the reply's sequence and
 * handles the range result in onRangeLoaded. If the first page has rows, they are merged with the
 * range through onMessagesLoaded, and the view scrolls to and marks the replied message. Otherwise
 * the first range item is enqueued on the conversation as a FLASHBACK. Both paths set
 * firstSequence to the reply's sequence and lastSequence to the anchor's.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.HoleQueryTask;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.model.ScrollPosition;
import com.pelratia.bisphoneplus.model.SortableMessage;

import core.conv.type.TLQuery;

import java.util.List;

/**
 * Callback invoked after loading the first page of message history.
 * Receives the list of loaded messages and merges them into the timeline.
 */
final class HistoryLoadCallback implements Callback2 {
    final ChatFragment fragment;
    final SortableMessage anchor;

    HistoryLoadCallback(ChatFragment chatFragment, SortableMessage anchorMessage) {
        fragment = chatFragment;
        anchor = anchorMessage;
    }

    @Override
    public final void onResult(Object o) {
        final List firstPage = (List) o;
        // Attachment is checked again in each later step, because the fragment can be detached
        // between the page result, the range result and the merge completion.
        if (!fragment.isAdded()) {
            return;
        }
        final MessageRepository repo = MessageRepository.getInstance();
        long convId = fragment.conversation.getConversationId();
        // from and to are the same sequence, so the query asks for a one-value range. For example,
        // a reply to sequence 42 queries 42 to 42.
        long from = anchor.message.getReplyInfo().sequence;
        long to = anchor.message.getReplyInfo().sequence;
        Callback2 onRangeLoaded = new Callback2() {
            @Override
            public final void onResult(Object result) {
                final List list = (List) result;
                if (!fragment.isAdded()) {
                    return;
                }
                if (firstPage != null && firstPage.size() != 0) {
                    // Walks backward so that removing an index does not shift the indices still to
                    // check. Rows whose sequence is already in loadedMessageIds are dropped, so a
                    // page of 5, 6, 7 with 6 loaded becomes 5, 7.
                    for (int i = firstPage.size() - 1; i >= 0; --i) {
                        if (fragment.loadedMessageIds.contains(((ChatMessage) firstPage.get(i)).sequence)) {
                            firstPage.remove(i);
                        }
                    }
                    ChatFragment.onMessagesLoaded(fragment, firstPage, list, 2, new Runnable() {
                        @Override
                        public final void run() {
                            if (!fragment.isAdded()) {
                                return;
                            }
                            // chatLock is held while the observer is reset and the UI work is
                            // posted. The posted runnable itself runs later on the main handler,
                            // after the lock is released.
                            fragment.chatLock.lock();
                            try {
                                fragment.conversationObserver.reset();
                                Main.mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        fragment.firstSequence = anchor.message.getReplyInfo().sequence;
                                        fragment.lastSequence = anchor.message.sequence;
                                        // The position is looked up after the merge, so it
                                        // reflects the rows just added.
                                        ScrollPosition scrollPosition = fragment.locateMessage(fragment.messages,
                                                anchor.message.getReplyInfo().sequence);
                                        ChatFragment.requestScroll(fragment, scrollPosition.position, false);
                                        if (fragment.fab.getVisibility() != View.VISIBLE) {
                                            fragment.fab.setVisibility(View.VISIBLE);
                                        }
                                        // Rows are updated only after requestScroll and the
                                        // FAB change, using the same computed position.
                                        fragment.messageAdapter.markFocused(fragment.messageList, scrollPosition.position);
                                        fragment.conversationObserver.notifyChanged();
                                    }
                                });
                            } catch (InterruptedException e) {
                                // ignored
                            } finally {
                                fragment.chatLock.unlock();
                            }
                        }
                    });
                } else if (list != null && list.size() != 0) {
                    fragment.conversation.enqueueMessage(anchor.message.getReplyInfo().sequence.longValue(), (ConversationData) list.get(0), TLQuery.FLASHBACK);
                    fragment.firstSequence = anchor.message.getReplyInfo().sequence;
                    fragment.lastSequence = anchor.message.sequence;
                }
            }
        };
        // Nothing is loaded directly here. onRangeLoaded receives the range result from the
        // HoleQueryTask submitted with priority 1.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1,
                new HoleQueryTask(repo, convId, from, to, onRangeLoaded));
    }
}
