/*
 * A raised button view that inflates a layout holding a card, a ripple layout and a text view,
 * then styles them from the RaiseButton XML attributes. Clicks on the text or on the ripple layout
 * both pass through one onClick, which forwards them to the single listener stored by
 * setOnClickListener. The listener is always handed the RaiseButton itself as the clicked view,
 * never the inner child that was tapped.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.util.AppUtils;

public class RaiseButton extends LinearLayout implements View.OnClickListener {

    public CardView cardView;
    TextView textView;
    View.OnClickListener clickListener;
    public boolean enabled;

    private RippleLayout rippleLayout;

    public RaiseButton(Context context) {
        super(context);
        initView(context, null);
    }

    public RaiseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RaiseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RaiseButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's children to this LinearLayout, so v
        // is this view and the three lookups below search its own children.
        View v = inflater.inflate(R.layout.component_raise_button, this, true);

        textView = (TextView) v.findViewById(R.id.raise_button_tv);
        rippleLayout = (RippleLayout) v.findViewById(R.id.raise_button_rippleLayout);
        cardView = (CardView) v.findViewById(R.id.raise_button_cardView);

        textView.setOnClickListener(this);
        rippleLayout.setOnClickListener(this);

        // With no XML attributes, as from the one-argument constructor, text, colors and typeface
        // stay as the inflated layout sets them, but both click listeners are already wired.
        if(attrs == null)
            return;

        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.RaiseButton,
                0, 0);

        String text=a.getString(R.styleable.RaiseButton_raiseText);
        // Defaults when an attribute is absent: blue_gray_800 text, a transparent card and a
        // red_500 ripple.
        int tvColor = a.getColor(R.styleable.RaiseButton_raiseTextColor, ContextCompat.
                getColor(context, R.color.blue_gray_800));
        int bgColor = a.getColor(R.styleable.RaiseButton_raiseBackColor, ContextCompat.
                getColor(context, android.R.color.transparent));
        int rippleColor = a.getColor(R.styleable.RaiseButton_raiseRippleColor,
                ContextCompat.getColor(context, R.color.red_500));
        int typeFace = a.getInt(R.styleable.RaiseButton_raiseTextStyle,
                Typeface.NORMAL);

        // Every value is copied out before recycling, since the TypedArray must not be read after
        // recycle.
        a.recycle();

        textView.setText(text);
        // Adds 10 dp of horizontal padding on each side and no vertical padding.
        textView.setPadding((int) AppUtils.dpToPx(10), 0, (int) AppUtils.dpToPx(10), 0);
        textView.setTextColor(tvColor);
        // Any style other than NORMAL becomes BOLD, so an italic value (2) still renders bold.
        textView.setTypeface(null, typeFace == Typeface.NORMAL ?
                Typeface.NORMAL : Typeface.BOLD);

        cardView.setCardBackgroundColor(bgColor);
        rippleLayout.setRippleOverlay(true);
        rippleLayout.setRippleColor(rippleColor);
    }

    public TextView getTv() {
        return textView;
    }

    public void setRippleColor(int color) {
        rippleLayout.setRippleColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Paints the card rather than this layout's own background.
        cardView.setCardBackgroundColor(color);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Also registering on this layout makes a tap on its area outside the children reach the
        // listener directly.
        super.setOnClickListener(onClickListener);
        clickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null)
            return;

        // Passes this button rather than v, so the listener sees the same view whether the text or
        // the ripple was tapped.
        clickListener.onClick(this);
    }

}
