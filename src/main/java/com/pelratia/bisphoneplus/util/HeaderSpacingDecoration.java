/*
 * Adds a top gap, converted from dp to pixels, to each list item of view type 1 and to the item
 * right after each such item. Position 0 never gets a gap, and the side and bottom offsets are
 * never set here.
 */
package com.pelratia.bisphoneplus.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * adds spacing to the top of a header
 */
public final class HeaderSpacingDecoration extends RecyclerView.ItemDecoration {

	private int topSpacing, leftSpacing, rightSpacing, bottomSpacing;
	/**
	 * Holds the adapter position whose preceding item has view type 1. It is written and then
	 * compared within the same offset call.
	 */
	int lastHeaderPosition;

	// constructor for spacing in dp
	public HeaderSpacingDecoration(final int topSpacing) {
		this.topSpacing = (int) AppUtils.dpToPx(topSpacing);
		this.leftSpacing = (int) AppUtils.dpToPx(0);
		this.rightSpacing = (int) AppUtils.dpToPx(0);
		this.bottomSpacing = (int) AppUtils.dpToPx(0);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		final int childPosition = parent.getChildAdapterPosition(view);
		// Position 0 and positions outside the adapter, including -1 for a view with no adapter
		// position, get no offset.
		if (childPosition > 0 && childPosition < parent.getAdapter().getItemCount()) {
			if (parent.getAdapter().getItemViewType(childPosition - 1) == 1) {
				lastHeaderPosition = parent.getChildAdapterPosition(view);
			}

			if (parent.getChildViewHolder(view).getItemViewType() == 1) {
				outRect.top = topSpacing;
			}

			if (childPosition == lastHeaderPosition) {
				outRect.top = topSpacing;
			}
		}
	}
}
