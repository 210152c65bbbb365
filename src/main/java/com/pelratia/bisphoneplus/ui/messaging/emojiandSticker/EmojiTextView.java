/*
 * A text view that runs every string passed to setText through EmojiSpanner with the paint's
 * current font metrics, so the emoji spans are built at that moment's text size.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends AppCompatTextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        text = EmojiSpanner.spanEmojis(text, getPaint().getFontMetricsInt());

        super.setText(text, type);

    }
}
