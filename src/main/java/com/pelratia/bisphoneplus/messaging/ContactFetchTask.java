/*
 * Sends one GetContacts request for up to 100 contacts after a given IID and routes the reply to
 * ContactsResponseHandler. The task travels with that handler, which reads the manager, clearFirst
 * and callback from it for later pages and the rest of the sync.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.mems.func.GetContacts;

import java.util.concurrent.Callable;

final class ContactFetchTask implements Callable {
   final ContactManager manager;
   /**
    * IID to start after; for a follow-up page it is the IID of the last contact received.
    */
   final Long afterId;
   final boolean clearFirst;
   final Callback2 callback;

   ContactFetchTask(ContactManager manager, Long afterId, boolean clearFirst, Callback2 callback) {
      this.manager = manager;
      this.afterId = afterId;
      this.clearFirst = clearFirst;
      this.callback = callback;
   }

   @Override
   public final Object call() throws Exception {
      return this.fetchContacts();
   }

   private Void fetchContacts() throws Exception {
      GetContacts.Builder builder = new GetContacts.Builder();
      builder.limit = 100;
      builder.afterContactIID = this.afterId;

      try {
         NetworkManager.getInstance().requestQueue.put(new OutboundMessage(builder.build(), MessageTypeRegistry.getTypeCode(GetContacts.class).shortValue(), new ContactsResponseHandler(this)));
      } catch (InterruptedException e) {
         Main.logger.error(e);
      }

      return null;
   }
}
