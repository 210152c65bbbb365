/*
 * Rebuilds the text an edit would produce and keeps the edit only when that text parses into the
 * min to max range; returning null keeps the edit and returning an empty string drops it.
 */
package com.pelratia.bisphoneplus.ui.component.superslim;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the whole resulting text is a whole number from min to max.
 */
public class InputRangeFilter implements InputFilter {
    private final int min;
    private final int max;

    public InputRangeFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example with min "1" and max "12": typing "3" after "1" gives "13", which is out of
        // range, so "" is returned and the field keeps "1". An empty result is let through so the
        // field can be cleared.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        if (result.length() == 0) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        return "";
    }
}
