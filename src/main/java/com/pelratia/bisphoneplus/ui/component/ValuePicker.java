/*
 * Builds the picker's views in code from a Builder that holds every setting. The constructor lays
 * out a row of minus, value and plus texts, adds an optional range label, then applies enabled and
 * the start value; clicks step the value by one through setValue, which clamps it to the range and
 * shows it. getValue reads the current number.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Whole-number picker for dialogs: a minus button, the current value and a plus button, limited
 * to minValue..maxValue. Colours, text size and the range label come from the Builder.
 */
public class ValuePicker extends LinearLayout implements View.OnClickListener {
    /**
     * The Builder is kept because newText and setValue read its context, text size and range after
     * construction.
     */
    private final Builder builder;
    private final TextView minusView;
    private final TextView plusView;
    private final TextView valueView;
    private int value;

    public ValuePicker(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(builder.backgroundColor);
        // 16 dp of padding around the picker, turned into pixels with the display density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout row = new LinearLayout(builder.context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        minusView = newText("\u2212", builder.buttonColor);
        valueView = newText("", builder.textColor);
        plusView = newText("+", builder.buttonColor);
        row.addView(minusView);
        row.addView(valueView);
        row.addView(plusView);
        addView(row);
        if (builder.showLabel) {
            TextView label = new TextView(builder.context);
            label.setTextColor(builder.textColor);
            label.setGravity(Gravity.CENTER);
            label.setText(String.format(Locale.getDefault(), "%d - %d", builder.minValue, builder.maxValue));
            addView(label);
        }
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        // setEnabled and setValue come last because both touch the three texts, which must exist
        // by then; the start value is clamped like any other, so currentValue 150 with the default
        // range shows 100.
        setEnabled(builder.enabled);
        setValue(builder.currentValue);
    }

    private TextView newText(String text, int color) {
        TextView view = new TextView(builder.context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.itemSize);
        view.setText(text);
        return view;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        minusView.setEnabled(enabled);
        plusView.setEnabled(enabled);
    }

    public int getValue() {
        return value;
    }

    private void setValue(int newValue) {
        value = Math.max(builder.minValue, Math.min(builder.maxValue, newValue));
        valueView.setText(String.valueOf(value));
    }

    @Override
    public void onClick(View v) {
        // A disabled picker also disables its buttons, so this check matters only when onClick is
        // called directly.
        if (!isEnabled()) return;
        // Any view other than plusView counts as minus; at a limit the clamp holds the value, e.g.
        // plus at 100 stays 100.
        setValue(v == plusView ? value + 1 : value - 1);
    }

    public static class Builder {
        final Context context;
        public int minValue = 0;
        public int maxValue = 100;
        public int currentValue;
        public int backgroundColor = Color.TRANSPARENT;
        public int buttonColor = Color.DKGRAY;
        public int textColor = Color.BLACK;
        /**
         * itemSize is in sp and applies to the minus, value and plus texts.
         */
        public float itemSize = 18f;
        public boolean showLabel;
        public boolean enabled = true;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
