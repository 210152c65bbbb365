/*
 * Runnable that sets a MediaViewHolder's progress wheel to now/total of 360; for example, 25 of
 * 100 gives 90.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

final class ProgressUpdater implements Runnable
{
	final MediaViewHolder holder;
	final double now;
	final double total;

	ProgressUpdater(MediaViewHolder viewHolder, double current, double sum) {
		holder = viewHolder;
		now = current;
		total = sum;
	}

	@Override
	public void run() {
		holder.progressWheel.setProgress((int)(360*(now/total)));
	}
}
