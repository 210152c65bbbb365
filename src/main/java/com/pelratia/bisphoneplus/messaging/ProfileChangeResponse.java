/*
 * Reply handler for the public-ID delete. It lowers profileChangeCount by one whatever the reply
 * is and then runs onDone, matching the increment in ProfileChangeCallback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.preference.PreferenceScope;

import com.squareup.wire.Message;

final class ProfileChangeResponse extends MessageSender {
   final ProfileChangeCallback owner;

   ProfileChangeResponse(ProfileChangeCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void send(Message message, Runnable onDone) {
      PreferenceScope.PROFILE.putInt("profileChangeCount", PreferenceScope.PROFILE.getInt("profileChangeCount", 0) - 1);
      onDone.run();
   }
}
