/*
 * Queues removal of the contacts for one phone number on the write queue, then posts a
 * ContactsChangedEvent on the default EventBus. call always returns null.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.ContactsChangedEvent;
import com.pelratia.bisphoneplus.database.store.ContactsRemoveTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.concurrent.Callable;

public final class ContactEventTask implements Callable {
   final ContactManager manager;
   final String phone;

   public ContactEventTask(ContactManager manager, String phone) {
      this.manager = manager;
      this.phone = phone;
   }

   @Override
   public final Object call() throws Exception {
      return this.sendContactEvent();
   }

   private Void sendContactEvent() throws Exception {
      String value = this.phone;
      // The phone is passed to ContactsRemoveTask as given, with no check for null or empty.
      WriteQueue.queue.putSafely(new ContactsRemoveTask(value));
      org.greenrobot.eventbus.EventBus.getDefault().post(new ContactsChangedEvent());
      return null;
   }
}
