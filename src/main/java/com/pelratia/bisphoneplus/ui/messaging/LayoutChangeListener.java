/*
 * Reacts to size changes of the view it watches. It repositions the floating button, keeps the
 * message list anchored as the bottom edge moves, and re-centres the empty-state text below the
 * new height.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelratia.bisphoneplus.util.AppUtils;

final class LayoutChangeListener implements View.OnLayoutChangeListener {
    final ChatFragment fragment;
    LayoutChangeListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // positionFab runs on every layout change, before the early return.
        ChatFragment.positionFab(fragment);

        // Skips the first layout (oldBottom 0), unchanged bottoms and any move of the top edge, so
        // only a bottom-edge change goes on.
        if (oldBottom == 0 || bottom == oldBottom || top != oldTop) return;

        int scrollRange = fragment.messageList.computeVerticalScrollRange();
        // Content that fits within the new bottom needs no scroll; the button is hidden when the
        // last row is visible.
        if ((scrollRange - fragment.messageList.computeVerticalScrollOffset()) < bottom) {
            if (fragment.layoutManager.findLastVisibleItemPosition() == fragment.messages.size() - 1) {
                fragment.fab.setVisibility(View.INVISIBLE);
            }
        } else {
            // Otherwise the list scrolls by the height lost; for example, bottom going from 1200
            // to 900 scrolls 300 px.
            fragment.messageList.scrollBy(0, oldBottom - bottom);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.emptyText.getLayoutParams();
        fragment.getActivity();
        // The top margin is half the view height plus 56 dp.
        params.topMargin = (int) (Math.abs(top - bottom)/2 + AppUtils.dpToPx(56.0F));
        fragment.emptyText.setLayoutParams(params);
    }
}
