package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.pelratia.bisphoneplus.util.AppUtils;

/**
 * Draws emoji at one size: in text each emoji becomes an ImageSpan as tall as the font, and the
 * emoji grids get the same drawable.
 */
public final class EmojiSpanner {

    private static final int SKIN_TONE_FIRST = 0x1F3FB;
    private static final int SKIN_TONE_LAST = 0x1F3FF;
    private static final int VARIATION_SELECTOR = 0xFE0F;
    private static final int ZERO_WIDTH_JOINER = 0x200D;

    /**
     * Spans every emoji of text, keeping the spans text already has. The span height is the
     * distance from the font's ascent to its descent.
     */
    public static CharSequence spanEmojis(CharSequence text, Paint.FontMetricsInt metrics) {
        if (text == null || text.length() == 0) {
            return text;
        }
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        int size = metrics.descent - metrics.ascent;
        int i = 0;
        while (i < spannable.length()) {
            int codePoint = Character.codePointAt(spannable, i);
            if (!isEmoji(codePoint)) {
                i += Character.charCount(codePoint);
                continue;
            }
            int end = i + Character.charCount(codePoint);
            // Variation selectors, skin tones and joined emoji belong to the same picture.
            while (end < spannable.length()) {
                int next = Character.codePointAt(spannable, end);
                if (next == VARIATION_SELECTOR || (next >= SKIN_TONE_FIRST && next <= SKIN_TONE_LAST)) {
                    end += Character.charCount(next);
                } else if (next == ZERO_WIDTH_JOINER && end + 1 < spannable.length()) {
                    end += 1;
                    end += Character.charCount(Character.codePointAt(spannable, end));
                } else {
                    break;
                }
            }
            if (spannable.getSpans(i, end, ImageSpan.class).length == 0) {
                Drawable drawable = new EmojiDrawable(spannable.subSequence(i, end).toString());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        return spannable;
    }

    /**
     * A drawable of one emoji for the grid cells, 32dp square unless its bounds are set.
     */
    public static Drawable getDrawable(String emoji) {
        return new EmojiDrawable(emoji);
    }

    /**
     * Drops the variation selectors, so the same emoji is stored the same way whichever page it
     * was picked from.
     */
    public static String normalize(String emoji) {
        return emoji == null ? null : emoji.replace(new String(Character.toChars(VARIATION_SELECTOR)), "");
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || codePoint == 0x2B50 || codePoint == 0x2B55;
    }

    /**
     * Draws the emoji's text centred in the bounds, scaled to their height.
     */
    private static final class EmojiDrawable extends Drawable {
        private final String emoji;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EmojiDrawable(String emoji) {
            this.emoji = emoji;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setTextSize(bounds.height() * 0.8f);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(emoji, bounds.exactCenterX(), baseline, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) AppUtils.dpToPx(32);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) AppUtils.dpToPx(32);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    private EmojiSpanner() {
    }
}
