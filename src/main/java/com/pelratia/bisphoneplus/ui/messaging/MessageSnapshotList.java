package com.pelratia.bisphoneplus.ui.messaging;

import android.support.v4.util.LongSparseArray;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

/**
 * Holds a copy of the single entry found in the source collection at the given index.
 */
final class MessageSnapshotList extends LongSparseArray<ChatMessage> {
    final ChatFragment fragment;
    final LongSparseArray source;
    final int index;

    MessageSnapshotList(ChatFragment chatFragment, LongSparseArray entries, int position) {
        super();
        fragment = chatFragment;
        source = entries;
        index = position;
        // Filled once from source at index. source and index are kept as fields but not read again
        // here.
        put(source.keyAt(index), (ChatMessage) source.valueAt(index));
    }
}
