/*
 * RecyclerView that slows vertical flings and swaps its visibility with an optional empty view, so
 * only one of the two shows at a time.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CustomRecycleView extends RecyclerView {
    private View emptyView;

    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Vertical velocity is cut to three quarters and truncated toward zero, e.g. 4000 becomes
        // 3000 and -1001 becomes -750; horizontal velocity is unchanged.
        int optimumVelocity = (int) (velocityY * 0.75);
        return super.fling(velocityX, optimumVelocity);
    }

    public void setEmptyView(View emptyView) {
        // This hides the previous empty view and shows the list before the new view is stored; the
        // new view's own visibility is not touched.
        setEmptyViewVisibility(View.GONE);
        if (this.emptyView == emptyView) return;
        this.emptyView = emptyView;
    }

    public void setEmptyViewVisibility(int visibility) {
        if (emptyView == null) return;
        // VISIBLE shows the empty view and hides the list; any other value shows the list and
        // passes that value to the empty view. Nothing happens while no empty view is set.
        switch (visibility) {
            case View.VISIBLE:
                setVisibility(View.GONE);
                break;
            case View.GONE:
            case View.INVISIBLE:
            default:
                setVisibility(View.VISIBLE);
        }
        emptyView.setVisibility(visibility);
    }
}
