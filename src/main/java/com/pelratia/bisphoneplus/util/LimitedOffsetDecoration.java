/*
 * Gives every item up to a fixed adapter index a top offset, taken as pixels, with zero on the
 * other three sides. Items after that index get no offset set here.
 */
package com.pelratia.bisphoneplus.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class LimitedOffsetDecoration extends RecyclerView.ItemDecoration {

	private int topPadding, leftPadding, rightPadding, bottomPadding;
	private int maxPositionIndex;

	// constructor for padding in pixels
	public LimitedOffsetDecoration(final int topOffset, final int maxPositionIndex) {
		this.topPadding = topOffset;
		this.leftPadding = 0;
		this.rightPadding = 0;
		this.bottomPadding = 0;
		this.maxPositionIndex = maxPositionIndex;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The bound is inclusive: with maxPositionIndex 2, positions 0, 1 and 2 are offset. A view
		// with no adapter position (-1) also passes this check.
		if (parent.getChildAdapterPosition(view) <= maxPositionIndex) {
			outRect.top = topPadding;
			outRect.left = leftPadding;
			outRect.right = rightPadding;
			outRect.bottom = bottomPadding;
		}
	}
}
