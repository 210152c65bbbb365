/*
 * Lets a chat FloatingActionButton hide and reappear with vertical scrolling inside a
 * CoordinatorLayout. onStartNestedScroll opts in to vertical scrolls, onNestedScroll toggles
 * visibility from the consumed vertical distance, and getInsetDodgeRect keeps the button out of
 * inset dodging.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelratia.bisphoneplus.R;

public class ChatScrollAwareFABBehavior extends FloatingActionButton.Behavior
{
    /**
     * CoordinatorLayout builds a behavior named in a layout attribute through this (Context,
     * AttributeSet) constructor, so it must stay even though it is empty.
     */
    public ChatScrollAwareFABBehavior(Context context, AttributeSet attrs)
    {
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes)
    {
        // The comparison is exact, so a scroll reporting both axes is handled only if super
        // accepts it.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Scrolls from the extra, sticker and emoji page lists are ignored, so browsing those
        // panels never toggles the button.
        if (target.getId() == R.id.fragment_extra_recyclerView || target.getId() == R.id.fragment_sticker_page_recyclerView || target.getId() == R.id.fragment_emoji_page_recyclerView)
            return;

        // Hiding needs more than 10 px scrolled upward (dyConsumed -11 or less), while any
        // positive amount shows the button again.
        if (dyConsumed < -10 && fab.getVisibility() == View.VISIBLE)
        {
            fab.setVisibility(View.INVISIBLE);
        } else if (dyConsumed > 0 && fab.getVisibility() != View.VISIBLE)
        {
            fab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean getInsetDodgeRect(CoordinatorLayout parent, FloatingActionButton child, Rect rect)
    {
        super.getInsetDodgeRect(parent, child, rect);
        // Returning false means the button's area is not used for inset dodging.
        return false;
    }
}
