/*
 * Collects pages of GetContacts replies into the manager's contacts list. Each Contacts page is
 * appended. While hasMore is set, another page is requested after the last IID received, and after
 * the final page the list goes to ContactsCollectTask at priority 3.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;

import com.squareup.wire.Message;

import core.mems.type.Contact;
import core.mems.type.Contacts;

import java.util.ArrayList;

final class ContactsResponseHandler extends MessageSender {
   final ContactFetchTask owner;

   ContactsResponseHandler(ContactFetchTask owner) {
      this.owner = owner;
   }

   @Override
   public final void send(Message message, Runnable onDone) {
      // onDone runs before the reply is inspected, so the request is released even for invalid
      // replies.
      onDone.run();
      if(!(message instanceof Contacts)) {
         Main.logger.debug("invalid message is " + message);
         return;
      }
      Contacts response = (Contacts)message;
      // The list is created on the first page and kept across pages: after two pages of 100 it
      // holds 200, and the next request starts after entry 199.
      if(this.owner.manager.contacts == null) {
         this.owner.manager.contacts = new ArrayList<>();
      }

      this.owner.manager.contacts.addAll(response.contacts);
      if(response.hasMore) {
         // Request the next page, starting after the last contact received
         this.owner.manager.syncContact(((Contact)this.owner.manager.contacts.get(this.owner.manager.contacts.size() - 1)).IID, this.owner.clearFirst, this.owner.callback);
         return;
      }
      BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new ContactsCollectTask(this));
   }
}
