/*
 * Shows the hour and minute of the bound message's timestamp in the chat_mine_time_stamp text
 * view.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.util.TimeFormatter;

public final class OwnTimeStampHolder extends ChatRowHolder {

    private TextView timeStamp;

    public OwnTimeStampHolder(View itemView) {
        super(itemView);
        // The view is looked up once here, so each bind only sets its text.
        timeStamp = (TextView) itemView.findViewById(R.id.chat_mine_time_stamp);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        timeStamp.setText(TimeFormatter.formatHourMinute(row.message.timestamp));
    }

}
