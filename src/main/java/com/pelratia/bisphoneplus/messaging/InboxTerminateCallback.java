/*
 * Handles a terminate message for a contact by rewriting its stored phones on the background pool.
 * Phones of type 2 are kept as type 4 and reinserted, and all others are deleted by status id. The
 * contact row is deleted when ChatManager holds no message for its id, and is deactivated through
 * the write queue when one exists. doneCallback runs once on either branch.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.database.store.ContactDeactivateTask;
import com.pelratia.bisphoneplus.database.store.PhoneTable;
import com.pelratia.bisphoneplus.database.store.WriteQueue;

import core.mems.type.InboxMsgTerminateContact;

import java.util.ArrayList;

final class InboxTerminateCallback implements CursorCallback {

	final ContactManager contactManager;
	final Runnable doneCallback;
	final InboxMsgTerminateContact contact;

	InboxTerminateCallback(ContactManager contactManager, Runnable doneCallback, InboxMsgTerminateContact contact) {

		this.contactManager = contactManager;
		this.doneCallback = doneCallback;
		this.contact = contact;
	}

	@Override
	public final void onResult(Cursor cursor) {

		BackgroundTaskExecutor.backgroundPool.submit(new Runnable() {
			@Override
			public final void run() {

				ArrayList<PhoneEntity> localPhones = ContactManager.readRecentContacts(cursor);
				if(localPhones != null && localPhones.size() != 0) {

					// phones of type 2 are kept as type 4, all others are deleted
					ArrayList<String> deleteIds = new ArrayList<>();
					// Iterating from the end lets remove(i) drop entries without shifting the ones
					// still to be visited. For example, with types [2, 1, 2], index 1 is removed
					// and the two remaining phones become type 4.
					for(int i = localPhones.size() - 1; i >= 0; i--) {

						if(localPhones.get(i).type == 2) {

							localPhones.get(i).type = 4;
						} else {

							deleteIds.add(String.valueOf(localPhones.get(i).defaultStatusId));
							localPhones.remove(i);
						}
					}

					PhoneTable.deletePhonesByIId(deleteIds);
					// The list passed here holds only the converted phones, because deleted ones
					// were removed from it in the loop.
					PhoneTable.insertPhones(localPhones, -1L, null);

					if(ChatManager.getInstance().getMessage(InboxTerminateCallback.this.contact.IID.longValue()) == null) {

						ContactDao.deleteByIds(new String[] { InboxTerminateCallback.this.contact.IID.toString() });
					} else {

						String contactId = InboxTerminateCallback.this.contact.IID.toString();
						WriteQueue.queue.putSafely(new ContactDeactivateTask(contactId));
					}

					doneCallback.run();
				} else {

					// doneCallback also runs on this branch, when no local phones were found.
					doneCallback.run();
				}
			}
		});
	}

}
