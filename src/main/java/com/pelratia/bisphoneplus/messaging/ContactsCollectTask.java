/*
 * Turns the full list of contacts gathered from the server into phone entities and starts the
 * local write. When the fetch asked to clear first, a contacts clear and a store clear are queued
 * and contactVersionSum is reset to 0 before the insert task is queued. The insert task gets a
 * cursor callback holding the entities, and that callback carries the sync on.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactsClearTask;
import com.pelratia.bisphoneplus.database.store.ContactsInsertTask;
import com.pelratia.bisphoneplus.database.store.ContactsStoreClearTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.preference.PreferenceScope;

import core.mems.type.Contact;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class ContactsCollectTask implements Callable {
   final ContactsResponseHandler owner;

   ContactsCollectTask(ContactsResponseHandler owner) {
      this.owner = owner;
   }

   @Override
   public final Object call() throws Exception {
      ArrayList entities = new ArrayList<>();
      for (Contact contact : this.owner.owner.manager.contacts) {
         PhoneEntity.PhoneEntityBuilder builder = new PhoneEntity.PhoneEntityBuilder();
         builder.phone = contact.PNO;
         builder.name = contact.name;
         // Every entity starts with status 5 and type 3 and uses the contact's IID as its default
         // contact id.
         builder.status = 5;
         builder.type = 3;
         builder.defaultContactId = contact.IID;
         entities.add(builder.build());
      }

      if(this.owner.owner.clearFirst) {
         WriteQueue.queue.putSafely(new ContactsClearTask());
         WriteQueue.queue.putSafely(new ContactsStoreClearTask());
         PreferenceScope.OTHER.putLong("contactVersionSum", 0L);
      }

      ContactsCursorCallback callback = new ContactsCursorCallback(this, entities);
      WriteQueue.queue.putSafely(new ContactsInsertTask(callback));
      return null;
   }
}
