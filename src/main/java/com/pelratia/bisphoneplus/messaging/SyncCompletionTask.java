/*
 * Runs after SyncDoneCallback fires. It starts batch syncing of the pending list at attempt 0,
 * then removes the head of pendingSyncTasks only when that head equals 0, leaving other entries
 * alone.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;

import java.util.concurrent.Callable;

final class SyncCompletionTask implements Callable {
   final SyncDoneCallback owner;

   SyncCompletionTask(SyncDoneCallback owner) {
      this.owner = owner;
   }

   @Override
   public final Object call() throws Exception {
      ContactManager.syncBatch(ContactManager.getInstance(), this.owner.list, 0);
      Main.logger.debug("contact sync completed");
      if(NetworkManager.getInstance().pendingSyncTasks.size() > 0 && NetworkManager.getInstance().pendingSyncTasks.get(0).intValue() == 0) {
         NetworkManager.getInstance().pendingSyncTasks.remove(0);
      }

      return null;
   }
}
