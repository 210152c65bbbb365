/*
 * Ignores the result and schedules SyncCompletionTask at priority 2 with the list held here, so
 * batch syncing begins on the background pool.
 */
package com.pelratia.bisphoneplus.messaging;


import java.util.List;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class SyncDoneCallback implements Callback2 {
   final ContactManager manager;
   final List list;

   SyncDoneCallback(ContactManager manager, List list) {
      this.manager = manager;
      this.list = list;
   }

   @Override
   public final void onResult(Object result) {
      BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new SyncCompletionTask(this));
   }
}
