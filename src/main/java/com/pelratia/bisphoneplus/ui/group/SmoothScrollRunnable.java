/*
 * Posted by BackClickListener to scroll the restored full list smoothly back to its first row.
 */
package com.pelratia.bisphoneplus.ui.group;

final class SmoothScrollRunnable implements Runnable {
	final GroupInviteFragment fragment;

	SmoothScrollRunnable(GroupInviteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.recyclerView.smoothScrollToPosition(0);
	}
}
