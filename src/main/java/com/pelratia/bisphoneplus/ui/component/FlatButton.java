/*
 * A flat text button: a text view inside a ripple layout, styled from FlatButton XML attributes.
 * Clicks on the text, on the ripple area and on the layout itself all arrive at onClick. onClick
 * forwards them to the outside listener, with this FlatButton as the source, but only while the
 * button is enabled. Disabling it only dims the text and stops forwarding; the View's own enabled
 * flag is left unchanged.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

public class FlatButton extends LinearLayout implements View.OnClickListener {
	private TextView textView;
	
	/**
	 * The caller's listener; the view system only ever sees this object as the listener.
	 */
	View.OnClickListener clickListener;
	private boolean enabled = true;
	
	public FlatButton(Context context) {
		super(context);
		setup(context, null, 0, 0);
	}
	
	public FlatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs, 0, 0);
	}
	
	public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(context, attrs, defStyleAttr, 0);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FlatButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setup(context, attrs, defStyleAttr, defStyleRes);
	}
	
	private void setup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, inflate returns this layout itself, so the lookups below
		// search its new children.
		View parent = inflater.inflate(R.layout.component_flat_button, this, true);
		
		textView = (TextView) parent.findViewById(R.id.flat_button_tv);
		RippleLayout rippleLayout = (RippleLayout) parent.findViewById(R.id.flat_button_ripple);
		
		// Children that are clickable would take the tap themselves, so each one routes it back
		// here.
		textView.setOnClickListener(this);
		rippleLayout.setOnClickListener(this);
		
		// Created from code: the inflated layout keeps its own defaults and no styling is applied.
		if (attrs == null)
			return;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlatButton, defStyleAttr,
				defStyleRes);
		
		String text = a.getString(R.styleable.FlatButton_flatText);
		int color = a.getColor(R.styleable.FlatButton_flatTextColor,
				ContextCompat.getColor(context, R.color.blue_gray_800));
		
		int backColor = a.getColor(R.styleable.FlatButton_flatBackColor,
				ContextCompat.getColor(context, android.R.color.transparent));
		
		int rippleColor = a.getColor(R.styleable.FlatButton_flatRippleColor,
				ContextCompat.getColor(context, R.color.blue_gray_500));
		
		// Read as plain integers, so the attribute takes values such as -1 (MATCH_PARENT) or -2
		// (WRAP_CONTENT); both sizes default to WRAP_CONTENT.
		int buttonWidth = a.getInt(R.styleable.FlatButton_flatWidth, LayoutParams.WRAP_CONTENT);
		int buttonHeight = a.getInt(R.styleable.FlatButton_flatHeight, LayoutParams.WRAP_CONTENT);
		// All values have already been copied into locals, so the TypedArray can be returned.
		a.recycle();
		
		LayoutParams params = new LayoutParams(buttonWidth, buttonHeight);
		rippleLayout.setLayoutParams(params);
		
		textView.setTextColor(color);
		textView.setText(text);
		
		rippleLayout.setBackgroundColor(backColor);
		rippleLayout.setRippleColor(rippleColor);
		
		rippleLayout.setRippleOverlay(true);
	}
	
	public void setText(String value) {
		textView.setText(value);
	}
	
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}
	
	public void setColor(int color) {
		// Does the same as setTextColor.
		textView.setTextColor(color);
	}
	
	@Override
	public void setEnabled(boolean value) {
		this.enabled = value;
		// Full opacity when enabled, 40% when disabled, as the only visible sign of the state.
		if (this.enabled)
			textView.setAlpha(1);
		else
			textView.setAlpha(.4f);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Kept so that onClick can forward child clicks. The layout's own clicks also go through
		// onClick.
		super.setOnClickListener(l != null ? this : null);
		// Passing null also removes the layout's own click handling; taps on the children still
		// reach onClick, which then returns early.
		clickListener = l;
	}
	
	@Override
	public void onClick(View v) {
		// Drops the click when no listener is set or the button is disabled.
		if (clickListener == null)
			return;
		
		if (!this.enabled)
			return;
		
		clickListener.onClick(FlatButton.this);
	}
}
