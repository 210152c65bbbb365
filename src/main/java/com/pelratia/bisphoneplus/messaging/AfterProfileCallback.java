/*
 * Callback given to checkSync after a profile update; it keeps its owner and does nothing with the
 * result.
 */
package com.pelratia.bisphoneplus.messaging;
import com.pelratia.bisphoneplus.data.board.Callback2;


final class AfterProfileCallback implements Callback2 {
   final UserInfoCallback owner;

   AfterProfileCallback(UserInfoCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void onResult(Object result) {
   }
}
