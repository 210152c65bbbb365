/*
 * Receives the Boolean from ContactSyncTask's queued count task and submits a SyncResultTask at
 * priority 2, so the final callback runs on the background pool.
 */
package com.pelratia.bisphoneplus.messaging;
import com.pelratia.bisphoneplus.data.board.Callback2;


final class SyncResultCallback implements Callback2 {

	final ContactSyncTask task;

	SyncResultCallback(ContactSyncTask task) { this.task = task; }

	@Override
	public final void onResult(Object result) {

		Boolean res = (Boolean) result;

		BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new SyncResultTask(this, res));
	}
}
