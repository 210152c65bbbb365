/*
 * Turns a horizontal scroll strip into a tilt reading, normally -45 to 45 degrees, with zero at
 * the centre. Each new value is shown in a label and passed to an optional listener. After the
 * first layout pass, a posted task records the scroll view and container widths and scrolls to the
 * midpoint. Every scroll callback works out its value from those two stored widths.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

import java.util.Locale;

public class CustomSeekBar extends RelativeLayout implements CustomHorizantalScrollView.OnScrollListener {
	/**
	 * Receives every recomputed degree value, once for each scroll callback.
	 */
	public interface ValueListener {
		void onValueChanged(int value);
	}

	RelativeLayout parentLayout;
	LinearLayout seekBarParent;
	TextView label;

	CustomHorizantalScrollView scrollView;

	ValueListener listener;

	int viewWidth;
	int parentWidth;

	public CustomSeekBar(Context context) {
		super(context);
		initViews(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@Override
	public final void onScrolled() {
		// Offset at which the strip is centred, matching the scroll set up in initViews; with
		// parentWidth 1000 and viewWidth 600 it is 200.
		int valueForZero = (parentWidth - viewWidth) / 2;
		// Maps the scroll offset from the centre to a -45..45 degree value
		int value = scrollView.getScrollX() - valueForZero;
		// Example with valueForZero 200: scrollX 300 gives 100*45/200 = 22, since integer division
		// truncates 22.5; scrollX 400 gives 45 and scrollX 0 gives -45.
		value = value * 45 / valueForZero;
		label.setText(String.format(Locale.getDefault(), "%d\u00b0", value));

		if (listener != null)
			listener.onValueChanged(value);
	}

	public void setSeekbarChangeListener(ValueListener listener) {
		this.listener = listener;
	}

	private void initViews(Context context) {

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			inflater.inflate(R.layout.view_seekbar, this);

			parentLayout = (RelativeLayout) this.findViewById(R.id.parent);
			seekBarParent = (LinearLayout) this.findViewById(R.id.seek_bar_linear_parent);
			label = (TextView) this.findViewById(R.id.seekbar_text);

			scrollView = (CustomHorizantalScrollView) this.findViewById(R.id.scroll_view);
			scrollView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
			scrollView.setHorizontalFadingEdgeEnabled(false);
			scrollView.setVerticalFadingEdgeEnabled(false);
			scrollView.setHorizontalFadingEdgeEnabled(true);
			scrollView.setFadingEdgeLength(200);
			scrollView.setListener(this);

			// Posting defers this until after layout, so getWidth returns measured sizes rather
			// than 0.
			seekBarParent.post(new Runnable() {
				@Override
				public void run() {
					viewWidth = scrollView.getWidth();

					parentWidth = seekBarParent.getWidth();
					int value = (parentWidth - viewWidth) / 2;

					// Uses the same midpoint as valueForZero, so the starting reading is 0
					// degrees.
					scrollView.scrollTo(value, 0);
				}
			});
		}

	}
}
