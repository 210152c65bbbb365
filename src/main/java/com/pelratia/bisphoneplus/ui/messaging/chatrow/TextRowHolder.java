/*
 * Binds a plain text message row. The text size comes from the settings once, when the holder is
 * built. Each bind renders the text through MentionParser, shows the edited indicator when change
 * bytes exist, and sends taps and long presses on the text to this holder. refreshContent redoes
 * only the text and edited indicator, and leaves selection and timestamp alone.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.MentionParser;
import com.pelratia.bisphoneplus.util.TimeFormatter;

public final class TextRowHolder extends ChatRowHolder {
    private TextView messageTextView;
    private TextView timeStampView;
    private final RelativeLayout bubbleLayout;
    private View editedIndicator;

    public TextRowHolder(View itemView) {
        super(itemView);
        messageTextView = (TextView) itemView.findViewById(R.id.row_chat_text);
        // The size is read once per holder, defaulting to 14 in sp units, so a settings change
        // reaches only holders created after it.
        messageTextView.setTextSize(PreferenceScope.SETTING.getInt("textSize", 14));
        timeStampView = (TextView) itemView.findViewById(R.id.chat_mine_time_stamp);
        bubbleLayout = (RelativeLayout) itemView.findViewById(R.id.row_chat_bubble);
        editedIndicator = itemView.findViewById(R.id.item_view_edited);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        applySelection(groupedWithPrevious);

        messageTextView.getTextSize();
        MentionParser.getInstance().applyMentions(row.message.text, messageTextView, true);

        // Non-null change bytes mark the message as edited. The else branch hides the indicator
        // again on a recycled holder.
        if (row.message.changeBytes != null) {
            editedIndicator.setVisibility(View.VISIBLE);
        } else {
            editedIndicator.setVisibility(View.GONE);
        }

        // Without this, taps on the text view would be consumed by it and never reach the holder's
        // click handling.
        messageTextView.setOnClickListener(this);
        messageTextView.setOnLongClickListener(this);
        timeStampView.setText(TimeFormatter.formatHourMinute(row.message.timestamp));
    }

    @Override
    public void refreshContent() {
        super.refreshContent();

        messageTextView.getTextSize();
        MentionParser.getInstance().applyMentions(row.message.text, messageTextView, true);

        if (row.message.changeBytes != null) {
            editedIndicator.setVisibility(View.VISIBLE);
        } else {
            editedIndicator.setVisibility(View.GONE);
        }
    }
}
