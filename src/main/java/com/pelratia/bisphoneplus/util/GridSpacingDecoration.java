package com.pelratia.bisphoneplus.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * item decoration for grid view
 */

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	/**
	 * The no-argument constructor leaves columnCount at 0, so every item gets a uniform 4 dp on
	 * each side.
	 */
	private int topSpacing, leftSpacing, rightSpacing, bottomSpacing;
	private int columnCount = 0;

	// constructor for padding in dp
	public GridSpacingDecoration() {
		topSpacing = (int) AppUtils.dpToPx(4.0F);
		bottomSpacing = (int) AppUtils.dpToPx(4.0F);
		leftSpacing = (int) AppUtils.dpToPx(4.0F);
		rightSpacing = (int) AppUtils.dpToPx(4.0F);
	}

	// constructor for padding in dp; the argument only selects this constructor, three columns are always used
	public GridSpacingDecoration(byte columnCount) {
		topSpacing = (int) AppUtils.dpToPx(2.0F);
		bottomSpacing = (int) AppUtils.dpToPx(2.0F);
		leftSpacing = (int) AppUtils.dpToPx(2.0F);
		rightSpacing = (int) AppUtils.dpToPx(2.0F);
		this.columnCount = 3;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Outer edges get double spacing, so they match the two single spacings that meet between
		// neighbours. With three columns, positions 0, 3, 6 double the left edge and 2, 5, 8
		// double the right.
		if (columnCount != 0) {
			if (parent.getChildLayoutPosition(view) % columnCount == 0) {
				outRect.left = leftSpacing * 2;
			} else {
				outRect.left = leftSpacing;
			}
			if (parent.getChildLayoutPosition(view) % columnCount == columnCount - 1) {
				outRect.right = rightSpacing * 2;
			} else {
				outRect.right = rightSpacing;
			}
			if (parent.getChildLayoutPosition(view) < columnCount) {
				outRect.top = topSpacing * 2;
			} else {
				outRect.top = topSpacing;
			}
			// The bottom is doubled from the last index minus (last index % columnCount) up to the last
			// index. For example, 13 items in three columns give last index 12, 12 % 3 = 0, so position 12 only.
			if (parent.getChildLayoutPosition(view) >= (parent.getAdapter().getItemCount() - 1 - (parent.getAdapter().getItemCount() - 1) % columnCount) && parent.getChildLayoutPosition(view) <= (parent.getAdapter().getItemCount() - 1)) {
				outRect.bottom = bottomSpacing * 2;
			} else {
				outRect.bottom = bottomSpacing;
			}
		} else {
			outRect.left = leftSpacing;
			outRect.right = rightSpacing;
			outRect.bottom = bottomSpacing;
			outRect.top = topSpacing;
		}
	}
}
