/*
 * Divider row marking new messages: it reuses the base margin rule and fills the text view, found
 * in the constructor, with the new-message string.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

public final class NewMessageHolder extends BaseRowHolder {

    public NewMessageHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.row_chat_newMessage);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        textView.setText(R.string.conversation_new_message);
    }
}
