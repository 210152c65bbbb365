/*
 * Receives the locally stored messages for a load in a given mode and fetches statuses for a
 * sequence range through MessageRepository. An empty result derives the range from the fragment's
 * list and the conversation's last sequence. It marks the pending direction and hands the statuses
 * to MessageRangeCallback. A non-empty result is sorted and passed with its statuses to
 * SortedRangeCallback. A detached fragment only runs done.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.messaging.MessageRepository;

import java.util.Collections;
import java.util.List;

final class MessageRangeLoader implements com.pelratia.bisphoneplus.data.board.Callback2 {
    final ChatFragment chat;
    final Runnable done;
    final int mode;

    MessageRangeLoader(ChatFragment fragment, Runnable runnable, int loadMode) {
        chat = fragment;
        done = runnable;
        mode = loadMode;
    }

    @Override
    public final void onResult(Object result) {
        List list = (List) result;
        if (!chat.isAdded()) {
            done.run();
            return;
        }
        // Null and empty lists both land here, and the bounds default to 0. For example, mode 0
        // with a last sent message at sequence 40 and a last sequence of 55 requests start 40 and
        // end 55. Any other mode with a non-empty fragment list keeps both bounds at 0.
        if (list == null || list.size() == 0) {
            long start = 0;
            long end = 0;
            if (chat.messages.size() == 0) {
                chat.hasPendingOlder = true;
                chat.hasPendingNewer = true;
                end = chat.conversation.getLastSequence();
            } else if (mode == 1) {
                // end uses the first item's sequence only when findLastSentMessage returns
                // something; otherwise it uses the last sequence.
                end = chat.findLastSentMessage() == null ? chat.conversation.getLastSequence() : chat.messages.get(0).message.sequence;
                chat.hasPendingNewer = true;
            } else if (mode == 0) {
                end = chat.conversation.getLastSequence();
                if (chat.findLastSentMessage() != null) {
                    start = chat.findLastSentMessage().message.sequence;
                }
                chat.hasPendingOlder = true;
            }

            MessageRepository.getInstance().loadStatusesBetween(chat.conversation.getConversationId(), start, end, new MessageRangeCallback(this));
            return;
        }

        long start,end;

        if (chat.messages.size() > 0) {
            switch (mode) {
                case 0:
                    end = chat.messages.get(chat.messages.size() - 1).message.sequence;
                    // start comes from the element at index findLastSentIndex(list). With messages,
                    // mode 0 takes end from the current last item; every other case uses list's
                    // first element.
                    start = ((ChatMessage) list.get(ChatFragment.findLastSentIndex(list))).sequence;
                    break;
                case 1:
                    end = ((ChatMessage) list.get(0)).sequence;
                    start = ((ChatMessage) list.get(ChatFragment.findLastSentIndex(list))).sequence;
                    break;
                default:
                    end = ((ChatMessage) list.get(0)).sequence;
                    start = ((ChatMessage) list.get(ChatFragment.findLastSentIndex(list))).sequence;
                    break;
            }
        } else {
            end = ((ChatMessage) list.get(0)).sequence;
            start = ((ChatMessage) list.get(ChatFragment.findLastSentIndex(list))).sequence;
        }

        // Sorting happens after start and end were read, so both come from the list's original
        // order. The request then receives end first and start second.
        Collections.sort(list);
        MessageRepository.getInstance().loadStatusesBetween(chat.conversation.getConversationId(), end, start, new SortedRangeCallback(this, list));
    }
}
