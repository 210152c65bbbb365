/*
 * Links the contacts insert to the merge step: when the insert's cursor arrives, it submits
 * ContactsSyncTask at priority 3 with that cursor, and the task reads the server entities held
 * here.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;

import java.util.ArrayList;

final class ContactsCursorCallback implements CursorCallback {
   final ContactsCollectTask owner;
   final ArrayList entities;

   ContactsCursorCallback(ContactsCollectTask owner, ArrayList entities) {
      this.owner = owner;
      this.entities = entities;
   }

   @Override
   public final void onResult(Cursor cursor) {
      BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new ContactsSyncTask(this, cursor));
   }
}
