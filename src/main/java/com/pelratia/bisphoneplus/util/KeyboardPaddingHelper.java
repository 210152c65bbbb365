package com.pelratia.bisphoneplus.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardPaddingHelper {
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			final Rect r = new Rect();
			decorView.getWindowVisibleDisplayFrame(r);

			final int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
			// The padding is the screen height minus the bottom of the visible frame. For example,
			// a 1920 px screen with the frame ending at 1100 gives 820 px.
			final int padding = screenHeight - r.bottom;

			//Important note: not a reliable method for detecting soft keyboards
			// Keyboard is probably visible
			if (padding > AppUtils.dpToPx(50.0F)) {
				// Comparing first stops each layout pass from setting the same padding again.
				if (contentView.getPaddingBottom() != padding) {
					contentView.setPadding(0, 0, 0, padding);
				}
			} else if (contentView.getPaddingBottom() != 0) {
				contentView.setPadding(0, 0, 0, 0);
			}
		}
	};

	public View decorView;
	View contentView;

	/**
	 * Default constructor
	 *
	 * @param activity    parent activity containing the view
	 * @param contentView view to add a {@code OnGlobalLayoutListener} to
	 */
	public KeyboardPaddingHelper(Activity activity, View contentView) {
		decorView = activity.getWindow().getDecorView();
		this.contentView = contentView;

		// Below Lollipop no listener is added, so the padding is never changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}
}
