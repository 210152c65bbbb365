/*
 * Hides the chat fragment's sticker panel on any touch. It returns hideStickerPanel's result, so
 * the touch is consumed only when that call returns true.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener implements View.OnTouchListener
{
	// Internal variable
	final ChatFragment chatFragment;

	// Internal constructor
	ChatTouchListener(final ChatFragment fragment)
	{
		chatFragment = fragment;
	}

	// Overridden methods
	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		return chatFragment.hideStickerPanel();
	}
}
