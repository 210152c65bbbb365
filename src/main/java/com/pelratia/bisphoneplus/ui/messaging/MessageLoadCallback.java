/*
 * Merges one loaded batch of messages into the fragment's row list under chatLock, which is held
 * for the whole call. buildMessageRows turns the batch into rows, which are then placed by
 * comparing their sequence numbers with the loaded rows. The batch goes at the top when older, at
 * an inner position when it falls inside the loaded range, or after the last row when newer or
 * unsent, or it replaces everything as a reload. Rank-13 rows carry a startSeq/endSeq range and
 * are narrowed, moved with the batch or dropped as the batch fills it. Most paths end with
 * fetchHistory and onComplete, run directly or after prependMessages.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.ItemIndex;
import com.pelratia.bisphoneplus.model.SortableMessage;

import java.util.ArrayList;
import java.util.List;

final class MessageLoadCallback implements Callback2 {
    final ChatFragment fragment;
    final Runnable onComplete;
    MessageLoadCallback(ChatFragment fragment, Runnable onComplete) {
        this.fragment = fragment;
        this.onComplete = onComplete;
    }
    @Override public final void onResult(Object result) {
        final List<ChatMessage> chatMessages = (List<ChatMessage>) result;
        // The lock is released only in the finally block, so every early return below still
        // unlocks it.
        fragment.chatLock.lock();
        try {
            fragment.conversationObserver.chanceToRefresh();
            final List<SortableMessage> messages = new ArrayList<SortableMessage>();
            // Rows are collected into messages; the itemIndex from this call is handed to each
            // prependMessages below.
            final ItemIndex itemIndex = fragment.buildMessageRows(chatMessages, messages, null, false);

            if (messages.size() == 0) {
                // A leading rank-13 row is removed when the batch starts at or above it, for
                // example a batch starting at sequence 5 with the top row at 5.
                if (chatMessages.size() > 0 && fragment.messages.size() > 0 &&
                        chatMessages.get(0).sequence <= fragment.messages.get(0).message.sequence &&
                        fragment.messages.get(0).rank == 13) {
                    // Posted to the main thread, where size and rank are re-checked under the
                    // lock, because the list can change before the task runs.
                    Main.mainHandler.post(new Runnable() {
                        @Override public final void run() {
                            fragment.chatLock.lock();
                            try {
                                if (fragment.messages.size() > 0 && fragment.messages.get(0).rank == 13) {
                                    fragment.messages.remove(0);
                                    fragment.refreshItems(ChatFragment.KeyboardState.KEYBOARD, 0);
                                }
                            } finally {
                                fragment.chatLock.unlock();
                            }
                        }
                    });
                }
                fragment.conversation.fetchHistory();
                onComplete.run();
                return;
            }

            // The fragment already shows rows other than a lone rank-13 row; an empty list or a
            // lone rank-13 row falls through to the final block.
            if (fragment.messages.size() != 0 && (fragment.messages.size() != 1 || fragment.messages.get(0).rank != 13)) {

                // sequence of the first displayable row
                long first = 0;
                // first stays 0 when no row is displayable.
                for (int i = 0; i < fragment.messages.size(); i++) {
                    if (SortableMessage.isDisplayable(fragment.messages.get(i).rank)) {
                        first = fragment.messages.get(i).message.sequence;
                        break;
                    }
                }

                // The batch starts at or after 0 and no later than the last sent message.
                if (fragment.findLastSentMessage() != null && messages.get(0).message.sequence >= 0
                        && messages.get(0).message.sequence <= fragment.findLastSentMessage().message.sequence) {
                    if (messages.get(messages.size() - 1).message.sequence <= first) {
                        // The batch ends right before the top row, for example batch 41..50 with
                        // the top row at 51, so it joins without a gap.
                        if (messages.get(messages.size() - 1).message.sequence + 1 == fragment.messages.get(0).message.sequence) {
                            if (fragment.messages.get(0).rank == 13) {
                                // The rank-13 row moves to the front of the batch so it is
                                // re-inserted above it.
                                messages.add(0, fragment.messages.get(0));
                                fragment.messages.remove(0);
                                fragment.refreshItems(ChatFragment.KeyboardState.KEYBOARD, 0);
                                // When the batch starts at sequence 1, the rank-13 row is dropped.
                                if (messages.get(1).message.sequence == 1) {
                                    messages.remove(0);
                                    fragment.conversation.fetchHistory();
                                } else {
                                    messages.get(0).setTime(messages.get(1).message.sequence);
                                    // endSeq - startSeq - 1 is 0 when no sequence lies between the
                                    // ends, for example startSeq 40 and endSeq 41.
                                    if (messages.get(0).conversation.endSeq - messages.get(0).conversation.startSeq - 1 == 0) {
                                        // the gap is closed, drop the history row
                                        messages.remove(0);
                                        fragment.conversation.fetchHistory();
                                    } else {
                                        // fetchHistory runs once the repository answers; the
                                        // answer itself is not read.
                                        MessageRepository.getInstance().hasMessages(messages.get(0).conversation.id, new Callback2() {
                                            @Override
                                            public void onResult(Object exists) {
                                                fragment.conversation.fetchHistory();
                                            }
                                        });
                                    }
                                }
                            }
                            fragment.prependMessages(messages, itemIndex, 0, onComplete);
                            return;
                        }

                        // A batch wholly below the top row that straddles lastSequence replaces
                        // all loaded rows; for example, batch 20..30 with lastSequence 25 and the
                        // top row at 100.
                        if (messages.get(0).message.sequence < fragment.messages.get(0).message.sequence
                                && messages.get(messages.size() - 1).message.sequence < fragment.messages.get(0).message.sequence
                                && fragment.lastSequence != null && fragment.lastSequence > messages.get(0).message.sequence
                                && fragment.lastSequence < messages.get(messages.size() - 1).message.sequence) { // reload
                            // All row state and the pending flags are reset, so the batch is
                            // inserted at 0 as the only content.
                            fragment.forgetLoadedMessages();
                            fragment.messages.clear();
                            fragment.refreshItems(ChatFragment.KeyboardState.EXTRA, null);
                            fragment.dateHeader = null;
                            fragment.chatMode = 0;
                            fragment.hasPendingOlder = false;
                            fragment.hasPendingNewer = false;

                            fragment.prependMessages(messages, itemIndex, 0, new Runnable() {
                                @Override public void run() {
                                    fragment.conversation.fetchHistory();
                                    onComplete.run();
                                }
                            });
                            // The pending flags are cleared again after prependMessages returns.
                            fragment.hasPendingNewer = false;
                            fragment.hasPendingOlder = false;
                            return;
                        }

                        // With newer rows pending and a rank-13 row on top, statuses are loaded
                        // first, and only a true result prepends the batch.
                        if (fragment.hasPendingNewer && fragment.messages.get(0).rank == 13) {
                            if (fragment.conversation.getMessageCount() > 0) fragment.conversation.markAsRead();
                            // The range runs from one past the batch's first sequence up to the
                            // top row's sequence, for example 21 to 100.
                            MessageRepository.getInstance().loadStatusesBetween(fragment.conversation.getConversationId(), messages.get(0).message.sequence + 1,
                                    fragment.messages.get(0).message.sequence, new Callback2() {
                                        @Override
                                        public void onResult(Object arg) {
                                            if (!(Boolean) arg) {
                                                return;
                                            }
                                            try {
                                                fragment.prependMessages(messages, itemIndex, 0, onComplete);
                                            } catch (Exception e) {
                                                Main.logger.error(e);
                                            }
                                        }
                                    });
                        } else {
                            onComplete.run();
                        }
                        return;
                    }

                    // The batch lies strictly inside the loaded range: above the top row and below
                    // the last sent message.
                    if (messages.get(0).message.sequence > fragment.messages.get(0).message.sequence &&
                            messages.get(messages.size() - 1).message.sequence < fragment.findLastSentMessage().message.sequence) {
                        int index = 0;
                        // The insert index is the first row, skipping ranks 11 and 12, whose
                        // sequence is above the batch's first; it stays 0 if no such row is found.
                        for (int i = 0; i < fragment.messages.size(); i++) {
                            if ((fragment.messages.get(i).rank != 11 &&
                                    fragment.messages.get(i).rank != 12 &&
                                    fragment.messages.get(i).message.sequence > messages.get(0).message.sequence)) {
                                index = i;
                                break;
                            }
                        }
                        if (fragment.messages.get(index).rank == 13) {
                            // Narrows the rank-13 range: endSeq 61 with batch 51..60 sets sequence
                            // and endSeq to 51, while startSeq 50 with the same batch sets
                            // sequence and startSeq to 60.
                            if (fragment.messages.get(index).conversation.endSeq == messages.get(messages.size() - 1).message.sequence + 1) {
                                fragment.messages.get(index).message.sequence = messages.get(0).message.sequence;
                                fragment.messages.get(index).conversation.endSeq = messages.get(0).message.sequence;
                            } else if (fragment.messages.get(index).conversation.startSeq + 1 == messages.get(0).message.sequence) {
                                fragment.messages.get(index).message.sequence = messages.get(messages.size() - 1).message.sequence;
                                fragment.messages.get(index).conversation.startSeq = messages.get(messages.size() - 1).message.sequence;
                            }
                        }

                        // A row that is not displayable stays above the batch, so the insert moves
                        // down one place.
                        if (!SortableMessage.isDisplayable(fragment.messages.get(index).rank)) {
                            index++;
                        }
                        // RemovePendingRunnable then checks the row above the insert point and
                        // finishes with fetchHistory and onComplete.
                        fragment.prependMessages(messages, itemIndex, index, new RemovePendingRunnable(this, index));
                    }
                    return;
                }

                // From here the batch is newer than the loaded rows, starts below 0, or there is
                // no last message. While hasPendingOlder is set, or when the batch starts right
                // after the last row, the batch goes after the last row, and the list follows it
                // or shows the scroll-down button.
                if (fragment.hasPendingOlder || fragment.findLastSentMessage() != null
                        && messages.get(0).message.sequence == fragment.findLastSentMessage().message.sequence + 1) {
                    // Inserting at size() appends after every existing row.
                    int insertPosition = fragment.messages.size();
                    fragment.prependMessages(messages, itemIndex, insertPosition, new Runnable() {
                        @Override public final void run() {
                            fragment.conversation.fetchHistory();
                            new ScrollVisibilityRunnable(MessageLoadCallback.this, messages).run();
                        }
                    });
                    return;
                }

                // A newer batch that does not join the last row is not inserted; its sequences are
                // removed from loadedMessageIds and the scroll-down button is shown.
                if (messages.get(0).message.sequence > 0) {
                    for (ChatMessage message : chatMessages) {
                        fragment.loadedMessageIds.remove(message.sequence);
                    }

                    // The visibility change is posted to the main thread, and only when the button
                    // is not already visible.
                    if (fragment.fab.getVisibility() != View.VISIBLE) {
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.fab.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    onComplete.run();
                    return;
                }

                // Rows not sent yet (negative sequence) go after the last row, and the list
                // follows them.
                if (messages.get(0).message.sequence < 0) {
                    fragment.prependMessages(messages, itemIndex, fragment.messages.size(), new ScrollVisibilityRunnable(this, messages));
                }
                return;
            }

            // Empty list or a lone rank-13 row: the batch becomes the top of the list.
            if (fragment.messages.size() > 0) {
                fragment.messages.get(0).setTime(messages.get(0).message.sequence);
                // The rank-13 row stays above the batch only when endSeq differs from startSeq and
                // is not 1; otherwise it is dropped, and in both cases it leaves the list first.
                if (fragment.messages.get(0).conversation.endSeq != fragment.messages.get(0).conversation.startSeq &&
                        fragment.messages.get(0).conversation.endSeq != 1) {
                    messages.add(0, fragment.messages.get(0));
                    fragment.messages.remove(0);
                    fragment.refreshItems(ChatFragment.KeyboardState.KEYBOARD, 0);
                } else {
                    fragment.messages.remove(0);
                    fragment.refreshItems(ChatFragment.KeyboardState.KEYBOARD, 0);
                }
            }

            fragment.prependMessages(messages, itemIndex, 0, new Runnable() {
                @Override
                public void run() {
                    fragment.conversation.fetchHistory();
                    onComplete.run();
                }
            });
        } catch (InterruptedException e) {
            // Interruption is reported to messageObserver; other exceptions are only logged.
            fragment.messageObserver.onInterrupted();
        } catch (Exception e) { Main.logger.error(e); } finally {
            fragment.chatLock.unlock();
        }
    }

}
