/*
 * Binds a separator row that shows a time label. bind writes the message's text into the row's
 * timestamp view.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

public final class TimeRowHolder extends BaseRowHolder {
    public TimeRowHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.row_chat_time_timestamp);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        // Skips only the text when the layout has no such view, and the base bind has still run.
        if (textView == null) return;

        textView.setText(row.message.text);
    }
}
