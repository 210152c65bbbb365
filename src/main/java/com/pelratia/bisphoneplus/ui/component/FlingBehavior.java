/*
 * An AppBarLayout behaviour that remembers the direction of the last nested pre-scroll and uses it
 * to fix the sign of a following fling's velocity. For a RecyclerView target flung with negative
 * velocity, it marks the fling as consumed when the first child on screen sits past adapter
 * position 3. The adjusted velocity and flag are then passed to the default behaviour.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior
{
	private boolean scrollingDown;

	public FlingBehavior()
	{
	}

	public FlingBehavior(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
		// Overwritten on every pre-scroll, so only the most recent direction counts when a fling
		// follows.
		scrollingDown = dy > 0;
	}

	@Override
	public final boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
		// Forces the velocity sign to match the last scroll: velocityY 1200 after a scroll with dy
		// -5 becomes -1200.
		if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
			velocityY = velocityY * -1;
		}
		if (target instanceof RecyclerView && velocityY < 0) {
			RecyclerView recyclerView = (RecyclerView) target;
			// The first child on screen; positions 0 to 3 leave consumed false, while 4 or more
			// sets it true.
			View firstChild = recyclerView.getChildAt(0);
			int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
			consumed = childAdapterPosition > 3;
		}
		return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
	}
}
