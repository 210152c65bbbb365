/*
 * Final step of a full contact sync: it loads the device's contacts and hands them, with the
 * server entities, to the manager's mergeContacts together with the original callback. The
 * six-step owner chain leads back to the ContactFetchTask that started the sync, which holds the
 * manager and the callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactLoader;

import java.util.List;
import java.util.concurrent.Callable;

final class ContactsSyncFinish implements Callable {
   final ContactsSyncResultCallback owner;

   ContactsSyncFinish(ContactsSyncResultCallback owner) {
      this.owner = owner;
   }

   @Override
   public final Object call() throws Exception {
      return this.runSync();
   }

   private Void runSync() throws Exception {
      try {
         List<PhoneEntity> phones = ContactLoader.loadContacts();
         this.owner.owner.owner.owner.owner.owner.manager.mergeContacts(phones, this.owner.owner.owner.entities,
               this.owner.owner.owner.owner.owner.owner.callback);
      } catch (PermissionException e) {
         this.owner.owner.owner.owner.owner.owner.callback.onResult(null);
         Main.logger.debug("contact sync completed");
         if(NetworkManager.getInstance().pendingSyncTasks.size() > 0) {
            NetworkManager.getInstance().pendingSyncTasks.remove(0);
         }

         e.printStackTrace();
      }

      return null;
   }
}
