/*
 * Posted by SearchTextWatcher so the list jumps to its first row after the adapter has been
 * updated.
 */
package com.pelratia.bisphoneplus.ui.group;

final class ScrollToTopRunnable implements Runnable {
	final SearchTextWatcher watcher;

	ScrollToTopRunnable(SearchTextWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public void run() {
		watcher.fragment.recyclerView.scrollToPosition(0);
	}
}
