/*
 * HorizontalScrollView that tells a single listener each time its scroll position changes. The
 * callback carries no offsets, so the listener must read the position itself.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizantalScrollView extends HorizontalScrollView {

    OnScrollListener listener;
    public void setListener(OnScrollListener listener){
        this.listener = listener;
    }

    public CustomHorizantalScrollView(Context context) {
        super(context);
    }

    public CustomHorizantalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizantalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setOverScrollMode(int mode) {
        // Just defers to the platform behavior.
        super.setOverScrollMode(mode);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires on any scroll change; setListener must be called before the view can scroll, since
        // the listener is called without a null check.
        listener.onScrolled();

    }


    public interface OnScrollListener{
        void onScrolled();
    }
}
