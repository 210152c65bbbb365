/*
 * Sends a DoUserInfo command that deletes the given public ID from the current user's account.
 * profileChangeCount in the profile preferences is raised by one before sending and lowered by
 * ProfileChangeResponse when the reply arrives.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.comn.type.DoType;
import core.comn.type.DoVerb;
import core.mems.func.DoUserInfo;

final class ProfileChangeCallback implements Callback2 {
   final ContactManager manager;
   final String publicId;

   ProfileChangeCallback(ContactManager manager, String publicId) {
      this.manager = manager;
      this.publicId = publicId;
   }

   @Override
   public final void onResult(Object result) {
      // This reads and then writes the count: a stored 2 becomes 3, and the reply brings it back
      // to 2.
      PreferenceScope.PROFILE.putInt("profileChangeCount", PreferenceScope.PROFILE.getInt("profileChangeCount", 0) + 1);
      DoUserInfo.Builder builder = new DoUserInfo.Builder();
      // The user id comes from the account's own contact, so myContact must be set before this
      // runs.
      builder.IID = UserAccount.getInstance().myContact.userId;
      builder.doPublicID = DoVerb.DEL;
      builder.publicID = this.publicId;
      builder.doType = DoType.CMD;

      try {
         NetworkManager.getInstance().requestQueue.put(new OutboundMessage(builder.build(), MessageTypeRegistry.getTypeCode(DoUserInfo.class).shortValue(), new ProfileChangeResponse(this)));
      } catch (InterruptedException e) {
         Main.logger.error(e);
      }

   }
}
