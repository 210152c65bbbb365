/*
 * Tracks soft-keyboard visibility in the chat fragment's layoutMode, then repositions the floating
 * action button.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.ui.component.SizeNotifierFrameLayout;

final class ChatKeyboardListener implements SizeNotifierFrameLayout.KeyboardVisibilityListener
{
	// Internal variable
	final ChatFragment chatFragment;

	// Internal constructor
	ChatKeyboardListener(final ChatFragment fragment)
	{
		chatFragment = fragment;
	}

	@Override
	public final void onKeyboardVisibilityChanged(final boolean keyboardVisible)
	{
		// Only a hide while in mode 0 switches to mode 3; a hide in any other mode keeps that
		// mode.
		if (!keyboardVisible && chatFragment.layoutMode == 0) chatFragment.layoutMode = 3;

		// Every show forces mode 0, so the next hide becomes mode 3.
		if (keyboardVisible) chatFragment.layoutMode = 0;

		ChatFragment.positionFab(chatFragment);
	}
}
