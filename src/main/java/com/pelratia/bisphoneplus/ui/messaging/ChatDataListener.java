/*
 * Receives an asynchronous data-board result and uses it to show or hide the chat fragment's
 * empty-state view.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class ChatDataListener implements Callback2
{
	// Internal variable
	final ChatFragment chatFragment;

	// Internal constructor
	ChatDataListener(final ChatFragment fragment)
	{
		chatFragment = fragment;
	}

	// Overridden methods
	@Override
	public final void onResult(final Object result)
	{
		// The result must be a Boolean; any other type fails this cast.
		final Boolean isDeleted = (Boolean) result;
		chatFragment.setEmptyVisible(isDeleted);
	}
}
