/*
 * Reconciles the fetched server contacts with the stored phone list and writes the differences.
 * Phone entries read from the cursor are merged with the sorted server entities and then split by
 * status. Status 0 entries are inserted with a type-3 contact, status 2 entries have their contact
 * and phone rows deleted, and status 1 entries have their contact ids queued for deletion. The
 * phone insert runs last, and its callback continues the sync in ContactsSyncResultCallback.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.database.store.ContactsDeleteTask;
import com.pelratia.bisphoneplus.database.store.PhoneTable;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

final class ContactsSyncTask implements Callable {
   final ContactsCursorCallback owner;
   final Cursor cursor;

   ContactsSyncTask(ContactsCursorCallback owner, Cursor cursor) {
      this.owner = owner;
      this.cursor = cursor;
   }

   @Override
   public final Object call() throws Exception {
      ArrayList phones = ContactManager.readRecentContacts(this.cursor);
      // The server entities are sorted with the manager's comparator before mergePhones sees them.
      Collections.sort(this.owner.entities, this.owner.owner.owner.owner.manager.sortComparator);
      ContactManager.mergePhones(this.owner.owner.owner.owner.manager, phones, this.owner.entities, true);
      ArrayList<ContactEntity> contactsToSave = new ArrayList<>();
      ArrayList<PhoneEntity> phonesToInsert = new ArrayList<>();
      ArrayList changedIds = new ArrayList<>();
      ArrayList changedNames = new ArrayList<>();
      ArrayList changedNumbers = new ArrayList<>();
      ArrayList removedIds = new ArrayList<>();

      // For statuses 0, 2 and 1 in that order, this yields one phone to insert and one contact to
      // save, one changed id, name and number, and one removed id; any other status is skipped.
      for (PhoneEntity entity : (ArrayList<PhoneEntity>) phones) {
         if(entity.status == 0) {
            phonesToInsert.add(entity);
            ContactEntity.ContactBuilder builder = new ContactEntity.ContactBuilder();
            builder.userId = entity.defaultContactId;
            builder.name = entity.name;
            builder.type = 3;
            contactsToSave.add(builder.build());
            continue;
         }
         if(entity.status == 2) {
            changedIds.add(String.valueOf(entity.defaultContactId));
            changedNames.add(entity.name);
            changedNumbers.add(entity.phone);
            continue;
         }
         if(entity.status == 1) {
            removedIds.add(String.valueOf(entity.defaultContactId));
         }
      }

      ContactDao.deleteByIds((String[])changedIds.toArray(new String[changedIds.size()]));
      // Names and numbers are filled in the same loop, so slot i of each array belongs to the same
      // entry.
      PhoneTable.deletePhonesByNumberAndName((String[])changedNames.toArray(new String[changedNames.size()]), (String[])changedNumbers.toArray(new String[changedNumbers.size()]));
      String[] removed = (String[])removedIds.toArray(new String[removedIds.size()]);
      // The delete task is queued only when some entry had status 1, while the changed rows above
      // are deleted directly even when the arrays are empty.
      if(removed != null && removed.length != 0) {
         WriteQueue.queue.putSafely(new ContactsDeleteTask(removed));
      }

      ContactDao.saveContacts(contactsToSave, null);
      // Passing this task into the callback lets the finish step reach the entities and the
      // manager through the owner chain.
      PhoneTable.insertPhones(phonesToInsert, -1L, new ContactsSyncResultCallback(this));
      return null;
   }
}
