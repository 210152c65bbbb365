/*
 * Finishes the cleanup started by ContactLoadCallbackTask. When the contact exists and ChatManager
 * has no message for its id, the contact row is deleted. When a message exists and the contact's
 * type is 3, a ContactTypeResetTask is queued. The owner's onLoaded runnable, if set, runs on
 * every path.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.database.store.ContactTypeResetTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class ContactLoadResultCallback implements Callback2 {

	final ContactLoadCallbackTask task;

	ContactLoadResultCallback(ContactLoadCallbackTask task) { this.task = task; }

	@Override
	public final void onResult(Object result) {

		ContactEntity contact = (ContactEntity) result;
		if(contact == null) {

			if(this.task.owner.onLoaded != null) {

				this.task.owner.onLoaded.run();
			}
			return;
		}

		// An existing contact with a message and a type other than 3 is left unchanged.
		if(ChatManager.getInstance().getMessage(this.task.owner.contactId.longValue()) == null) {

			ContactDao.deleteByIds(new String[] { this.task.owner.contactId.toString() });
		} else if(contact.type == 3) {

			final Long contactId = this.task.owner.contactId;
			WriteQueue.queue.putSafely(new ContactTypeResetTask(contactId));
		}

		if(this.task.owner.onLoaded != null) {

			this.task.owner.onLoaded.run();
		}
	}
}
