/*
 * Handles the reply to a profile avatar request. onDone runs first, and only a Done reply resets
 * profileAvatarState to 0; any other reply leaves the stored state as it was.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.preference.PreferenceScope;

import com.squareup.wire.Message;

import core.comn.type.Done;

public final class ProfileAvatarCallback extends MessageSender {
   final ContactManager manager;

   public ProfileAvatarCallback(ContactManager manager) {
      this.manager = manager;
   }

   @Override
   public final void send(Message message, Runnable onDone) {
      onDone.run();
      if(message instanceof Done) {
         PreferenceScope.PROFILE.putInt("profileAvatarState", 0);
      }

   }
}
