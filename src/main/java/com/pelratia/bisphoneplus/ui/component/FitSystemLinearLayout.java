/*
 * A LinearLayout that handles system window insets like a normal one, except that the top inset is
 * zeroed first. When fitsSystemWindows is set, only the left, right and bottom insets become
 * padding.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FitSystemLinearLayout extends LinearLayout {
	public FitSystemLinearLayout(Context context) {
		super(context);
	}
	
	public FitSystemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FitSystemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FitSystemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// Changes the Rect that was passed in, not a copy.
		insets.top = 0;
		return super.fitSystemWindows(insets);
	}
}
