package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.DataCallback;

/**
 * Completion passed to checkSync after a profile load. Its result is ignored.
 */
final class AfterProfileCallback implements DataCallback {
   final UserInfoCallback owner;

   AfterProfileCallback(UserInfoCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void onResult(Object result) {
   }
}
