/*
 * Runs on the main handler once contacts are loaded. It hides the progress bar, restores the slim
 * layout and gives the built items list to the adapter.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.view.View;

final class ContactsLoadedRunnable implements Runnable {
	final ContactsLoadCallback callback;

	ContactsLoadedRunnable(ContactsLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.fragment.progressBar.setVisibility(View.INVISIBLE);
		callback.fragment.recyclerView.setLayoutManager(callback.fragment.slimLayoutManager);
		callback.fragment.adapter.setMembers(callback.fragment.items, false, false);
	}
}
