/*
 * Forwards any click on the view it is attached to into the chat fragment, which then leaves
 * message selection mode.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

// ================================================================================================
// =============================================================== Listeners
final class ChatClickListener implements View.OnClickListener
{
	// Internal variable
	final ChatFragment chatFragment;

	// Internal constructor
	ChatClickListener(final ChatFragment fragment)
	{
		// The fragment is fixed at construction and shared by every callback.
		chatFragment = fragment;
	}

	// Overridden methods
	@Override
	public final void onClick(final View v)
	{
		chatFragment.exitSelectionMode();
	}
}
