package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.view.View;

import core.conv.type.TLQuery;

/**
 * Row shown while older messages are loaded; binding it requests the
 * previous page of history.
 */
public final class HistoryLoadRow extends BaseRowHolder {

    public HistoryLoadRow(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        // Binding triggers the request, so each bind of this row asks for the page before this
        // sequence.
        messageItem.enqueueMessage(row.message.sequence, row.conversation, TLQuery.BACKWARD);
    }

}
