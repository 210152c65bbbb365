/*
 * Called once the phone insert of ContactsSyncTask finishes. It ignores the result and submits
 * ContactsSyncFinish at priority 3 to finish the sync.
 */
package com.pelratia.bisphoneplus.messaging;
import com.pelratia.bisphoneplus.data.board.Callback2;


final class ContactsSyncResultCallback implements Callback2 {
   final ContactsSyncTask owner;

   ContactsSyncResultCallback(ContactsSyncTask owner) {
      this.owner = owner;
   }

   @Override
   public final void onResult(Object result) {
      BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new ContactsSyncFinish(this));
   }
}
