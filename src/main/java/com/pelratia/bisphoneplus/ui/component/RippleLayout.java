/*
 * Adds a touch ripple to a FrameLayout, either as its foreground or wrapped around its background.
 * Each constructor and both setters call applyRipple, which rebuilds the drawables from the
 * current colour and overlay flag, so a setter takes effect at once; in the constructors it runs
 * after super, so a background set in XML becomes the ripple's base.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clickable frame that shows a touch ripple in rippleColor, drawn over its children when
 * rippleOverlay is set and behind them otherwise.
 */
public class RippleLayout extends FrameLayout {
    private int rippleColor = Color.argb(64, 0, 0, 0);
    private boolean rippleOverlay;

    public RippleLayout(Context context) {
        super(context);
        applyRipple();
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRipple();
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRipple();
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        applyRipple();
    }

    public void setRippleOverlay(boolean overlay) {
        rippleOverlay = overlay;
        applyRipple();
    }

    private void applyRipple() {
        setClickable(true);
        // The white ColorDrawable serves only as the mask that bounds the ripple; its colour is
        // not drawn.
        Drawable ripple = new RippleDrawable(ColorStateList.valueOf(rippleColor), null, new ColorDrawable(Color.WHITE));
        if (rippleOverlay) {
            setForeground(ripple);
            // baseBackground unwraps a ripple left by an earlier call, so changing the mode or
            // colour does not nest ripples.
            setBackground(baseBackground());
        } else {
            setForeground(null);
            setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), baseBackground(), new ColorDrawable(Color.WHITE)));
        }
    }

    private Drawable baseBackground() {
        Drawable bg = getBackground();
        if (!(bg instanceof RippleDrawable)) {
            return bg;
        }
        RippleDrawable r = (RippleDrawable) bg;
        // Returns the first layer that is not the mask, i.e. the content given earlier as the
        // ripple's base; if no such layer exists there is no base background.
        for (int i = 0; i < r.getNumberOfLayers(); i++) {
            if (r.getId(i) != android.R.id.mask) {
                return r.getDrawable(i);
            }
        }
        return null;
    }
}
