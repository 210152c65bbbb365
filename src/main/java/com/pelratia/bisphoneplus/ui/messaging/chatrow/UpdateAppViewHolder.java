/*
 * Shows a chat row with the message time and a button that asks the user to update the app.
 * Outside selection mode, tapping the button opens a chooser for an ACTION_VIEW intent on a market
 * details URI.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.util.TimeFormatter;

/**
 * Holder for a row that asks the user to update the app.
 */
public final class UpdateAppViewHolder extends ChatRowHolder
{
    private TextView timeStamp; // shows the message time

    public UpdateAppViewHolder(View itemView) {
        super(itemView);

        itemView.findViewById(R.id.row_chat_default_update_button).setOnClickListener(this);
        timeStamp = (TextView) this.itemView.findViewById(R.id.chat_mine_time_stamp);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        timeStamp.setText(TimeFormatter.formatHourMinute(row.message.timestamp));
    }

    /**
     * Unlike the audio row, the base onClick runs only in selection mode; otherwise only the
     * update button reacts.
     */
    @Override
    public void onClick(View view) {
        // in selection mode, let the base class handle the click
        if (ChatRowHolder.selectedMessages.size() > 0) {
            super.onClick(view);
            return;
        }

        if (view.getId() == R.id.row_chat_default_update_button) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.pelratia.bisphoneplus"));
            // createChooser shows a picker, so the user chooses which installed app opens the
            // market URI.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.ChooseYourApplication)));
        }
    }
}
