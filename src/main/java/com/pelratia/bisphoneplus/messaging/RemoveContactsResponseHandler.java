/*
 * Handles the server's reply to one remove-contacts request from a batch sync, as a priority-2
 * pool task. On Done it deletes the phone rows of entries with status 1 and queues removal of
 * their contact ids. As in the add handler, each reply decrements the manager's pendingCount, and
 * the reply that reaches zero starts the next batch with attempt plus one.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactsStoreTask;
import com.pelratia.bisphoneplus.database.store.PhoneTable;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.squareup.wire.Message;

import core.comn.type.Done;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class RemoveContactsResponseHandler extends MessageSender {
   final ContactManager manager;
   /**
    * Its size only sets the length of the phone and name arrays.
    */
   final ArrayList selected;
   final List phoneEntities;
   final int attempt;
   final List pendingContacts;

   RemoveContactsResponseHandler(ContactManager manager, ArrayList selected, List phoneEntities, int attempt, List pendingContacts) {
      this.manager = manager;
      this.selected = selected;
      this.phoneEntities = phoneEntities;
      this.attempt = attempt;
      this.pendingContacts = pendingContacts;
   }

   @Override
   public final void send(final Message message, final Runnable onDone) {
      BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable() {
         @Override
         public final Object call() throws Exception {
            // Any reply other than Done skips the local delete, but still lowers the count and
            // runs onDone.
            if(!(message instanceof Done)) {
               if(--RemoveContactsResponseHandler.this.manager.pendingCount == 0) {
                  ContactManager.syncBatch(RemoveContactsResponseHandler.this.manager, RemoveContactsResponseHandler.this.pendingContacts, RemoveContactsResponseHandler.this.attempt + 1);
               }
               onDone.run();
               return null;
            }
            // The arrays need at least one slot per status-1 entry in phoneEntities, or the writes
            // throw; extra slots stay null. With selected of size 3 and two status-1 entries,
            // index ends at 1 and slot 2 is null.
            String[] phones = new String[RemoveContactsResponseHandler.this.selected.size()];
            String[] names = new String[RemoveContactsResponseHandler.this.selected.size()];
            ArrayList ids = new ArrayList<>();
            // Starts at -1 so the first pre-increment writes slot 0.
            int index = -1;

            for (PhoneEntity entity : (List<PhoneEntity>) RemoveContactsResponseHandler.this.phoneEntities) {
               if(entity.status == 1) {
                  ++index;
                  phones[index] = entity.phone;
                  names[index] = entity.name;
                  ids.add(entity.defaultContactId);
               }
            }

            PhoneTable.deletePhonesByNumberAndName(names, phones);
            Long[] removedIds = (Long[])ids.toArray(new Long[ids.size()]);
            WriteQueue.queue.putSafely(new ContactsStoreTask(removedIds));
            // On the last reply, the batch's phones are dropped through removePhones before the
            // next batch is started.
            if(--RemoveContactsResponseHandler.this.manager.pendingCount == 0) {
               ContactManager.removePhones(RemoveContactsResponseHandler.this.phoneEntities);
               int nextAttempt = RemoveContactsResponseHandler.this.attempt + 1;
               ContactManager.syncBatch(RemoveContactsResponseHandler.this.manager, RemoveContactsResponseHandler.this.pendingContacts, nextAttempt);
            }

            onDone.run();
            return null;
         }
      });
   }
}
