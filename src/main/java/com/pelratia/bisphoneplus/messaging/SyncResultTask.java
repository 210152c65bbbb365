/*
 * Passes the count task's Boolean, unchanged and possibly null, to the callback of the
 * ContactSyncTask that started the sync, while running on the background pool.
 */
package com.pelratia.bisphoneplus.messaging;

import java.util.concurrent.Callable;

final class SyncResultTask implements Callable <Void> {

	final SyncResultCallback syncCallback;
	final Boolean value;

	SyncResultTask(SyncResultCallback syncCallback, Boolean value) {

		this.syncCallback = syncCallback;
		this.value = value;
	}

	@Override
	public final Void call() throws Exception {

		this.syncCallback.task.callback.onResult(this.value);
		return null;
	}
}
