/*
 * Receives a cursor from a contact query and submits it, with this callback, to
 * ContactLoadCallbackTask on the background pool, so the cursor is processed off the thread that
 * delivered it.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

final class ContactLoadCallback implements CursorCallback {
   final ContactManager manager;
   final Long contactId;
   final Runnable onLoaded;

   ContactLoadCallback(ContactManager manager, Long contactId, Runnable onLoaded) {
      this.manager = manager;
      this.contactId = contactId;
      this.onLoaded = onLoaded;
   }

   @Override
   public final void onResult(Cursor cursor) {
      BackgroundTaskExecutor.backgroundPool.submit(new ContactLoadCallbackTask(this, cursor));
   }
}
