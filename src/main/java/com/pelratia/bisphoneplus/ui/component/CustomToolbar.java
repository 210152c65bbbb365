/*
 * A Toolbar that inflates its own layout and shows titles in that layout's text view instead of
 * the built-in title. Both setTitle overloads write to the inflated view.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

public class CustomToolbar extends Toolbar {
    private TextView titleView;

    @Override
    public void setTitle(CharSequence title) {
        // Guards against calls that arrive before init has set titleView, as can happen while the
        // superclass constructor runs.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(String title) {
        // Chosen at compile time for String arguments; it assumes init has already found the title
        // view.
        titleView.setText(title);
    }

    public CustomToolbar(Context context) {
        super(context);
        init(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Lets onDraw run for this ViewGroup.
        setWillNotDraw(false);
        isInEditMode();

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.custom_toolbar_view, this);

            // Stays null if no inflater was available.
            titleView = (TextView) findViewById(R.id.chat_toolbar_view_title);
        }
    }
}
