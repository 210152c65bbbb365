/*
 * Handles the server's reply to one add-contacts request from a batch sync, on the background
 * pool. A Contacts reply is queued for the contact store and matched against the phone entries
 * that were sent, to build contact entities. Any open conversation with a matched user gets the
 * new contact. Every reply, Contacts or not, decrements the manager's shared pendingCount, and the
 * reply that brings it to zero starts the next batch through ContactManager.syncBatch with attempt
 * plus one. onDone runs last on both paths.
 */
package com.pelratia.bisphoneplus.messaging;

import android.text.TextUtils;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.database.store.ContactsUpdateTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.crashlytics.android.Crashlytics;
import com.squareup.wire.Message;

import core.mems.type.Contact;
import core.mems.type.Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class AddContactsResponseHandler extends MessageSender {
   final ContactManager manager;
   /**
    * Phone entries sent in this request; replies are matched against them by phone and name, and
    * on the last reply they go to removePhones.
    */
   final List phoneEntities;
   /**
    * Attempt number of this batch; the next batch is started with this value plus one.
    */
   final int attempt;
   /**
    * Contacts still to sync, passed unchanged to syncBatch when the count reaches zero.
    */
   final List pendingContacts;

   AddContactsResponseHandler(ContactManager manager, List phoneEntities, int attempt, List pendingContacts) {
      this.manager = manager;
      this.phoneEntities = phoneEntities;
      this.attempt = attempt;
      this.pendingContacts = pendingContacts;
   }

   @Override
   public final void send(final Message message, final Runnable onDone) {
      // The work runs as a pool task, so send returns at once and onDone only runs when the task
      // ends.
      BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
         @Override
         public final Object call() throws Exception {
            // A reply that is not Contacts leaves the phones unsynced, but lowers the outstanding
            // count, and the last one starts the next attempt.
            if(!(message instanceof Contacts)) {
               if (--AddContactsResponseHandler.this.manager.pendingCount == 0) {
                  ContactManager.syncBatch(AddContactsResponseHandler.this.manager, AddContactsResponseHandler.this.pendingContacts, AddContactsResponseHandler.this.attempt + 1);
               }
               onDone.run();
               return null;
            }
            Contacts response = (Contacts)message;
            // Both arrays are sized by all returned contacts, so the slot of a contact with IID 0
            // stays null: for three contacts where the second has IID 0, ids is [first, null,
            // third].
            String[] ids = new String[response.contacts.size()];
            String[] phones = new String[response.contacts.size()];
            int size = response.contacts.size();

            for(int i = 0; i < size; ++i) {
               // Contacts with an IID of 0 are reported and left out of the update
               if (response.contacts.get(i).IID.longValue() == 0L) {
                  Crashlytics.logException(new NonFatal("Contact problem in addContacts with iId = 0 " + response.contacts.get(i).PNO));
               } else {
                  ids[i] = String.valueOf(response.contacts.get(i).IID);
                  phones[i] = response.contacts.get(i).PNO;
               }
            }

            // The id and phone pairs are handed to the write queue rather than written here.
            WriteQueue.queue.putSafely(new ContactsUpdateTask(ids, phones));
            List<ContactEntity> updated = new ArrayList<>();
            for (Contact contact : response.contacts) {
               if (contact.IID.longValue() == 0L) {
                  continue;
               }
               // A phone entry matches only if both phone and name equal the contact's. The break
               // stops at the first match, so duplicate entries still give one entity per contact.
               for (PhoneEntity entity : (List<PhoneEntity>) AddContactsResponseHandler.this.phoneEntities) {
                  if (TextUtils.equals(entity.phone, contact.PNO) && TextUtils.equals(entity.name, contact.name)) {
                     ContactEntity contactEntity = new ContactEntity();
                     contactEntity.name = contact.name;
                     contactEntity.userId = contact.IID;
                     contactEntity.type = 2;
                     contactEntity.localAvatarId = entity.avatar;
                     // The avatar URL is carried over from the cached contact for this IID, or is
                     // null when none is cached.
                     contactEntity.avatarUrl = ContactManager.contactCache.get(contact.IID) == null ? null
                           : ((ContactEntity)ContactManager.contactCache.get(contact.IID)).avatarUrl;
                     contactEntity.groupCount = 0;
                     updated.add(contactEntity);
                     ConversationItem conversation = ChatManager.getInstance().getMessage(contact.IID.longValue());
                     // Only users with an existing conversation get the conversation and contact
                     // updated; the others are only saved below.
                     if (conversation != null) {
                        conversation.contact = contactEntity;
                        AddContactsResponseHandler.this.manager.updateContact(contactEntity, true, null);
                        ChatManager.getInstance().updateConversation(conversation, true);
                     }
                     break;
                  }
               }
            }

            ContactDao.saveContacts(updated, null);
            // The count is lowered after saveContacts, so the next batch is started only once this
            // reply's contacts have been handed over.
            if (--AddContactsResponseHandler.this.manager.pendingCount == 0) {
               ContactManager.removePhones(AddContactsResponseHandler.this.phoneEntities);
               int nextAttempt = AddContactsResponseHandler.this.attempt + 1;
               ContactManager.syncBatch(AddContactsResponseHandler.this.manager, AddContactsResponseHandler.this.pendingContacts, nextAttempt);
            }

            onDone.run();
            return null;
         }
      });
   }
}
