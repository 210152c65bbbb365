package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Types text one character every characterDelay ms and starts over once it is complete, as the
 * chat toolbar's "..." typing indicator. The owner posts writeRunnable and removes it to stop.
 */
public class TextWriter extends AppCompatTextView {
    CharSequence text = "";
    int index;
    long characterDelay = 150L;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable writeRunnable = new Runnable() {
        @Override
        public void run() {
            if (index > text.length()) {
                index = 0;
            }
            setText(text.subSequence(0, index++));
            handler.postDelayed(this, characterDelay);
        }
    };

    public TextWriter(Context context) {
        super(context);
    }

    public TextWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextWriter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCharacterDelay(long characterDelay) {
        this.characterDelay = characterDelay;
    }
}
