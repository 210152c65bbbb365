/*
 * Applies a peer's sending-status update to the shared SendQueueManager once the contact is
 * resolved. Cancel statuses update or drop this contact's existing timed entries, and other
 * statuses create a new entry list for the message key. All changes to entriesByKey and the queue
 * happen under the manager's lock. A KeyHolder event with the sender key is posted afterwards, but
 * a null contact returns early with no event.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.KeyHolder;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.ui.i.ScheduledExpiryTask;
import com.pelratia.bisphoneplus.ui.i.SendQueueManager;
import com.pelratia.bisphoneplus.ui.i.TimedSendEntry;

import core.comn.type.SendingStatus;
import core.conv.type.UserStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class ChatManager$34 implements Callback2
{
	@Override
	public final void onResult(Object result)
	{
		ContactEntity contact = (ContactEntity) result;
		if (contact == null)
			return;

		SendQueueManager manager = SendQueueManager.getInstance();

		long messageId = userStatus.senderIID;

		SendingStatus status = userStatus.status;
		manager.lock.lock();
		try {
			if(manager.entriesByKey.get(messageId)!=null)
			{
				Main.logger.debug("typingMap.get("+messageId+") is not null");
				List<TimedSendEntry> entries = manager.entriesByKey.get(messageId);
				// Walks backward so that entries.remove(i) does not shift indices still to be
				// visited. Only entries whose contact has the same userId are touched.
				for(int i = entries.size()-1;i>=0;i--)
				{
					if(entries.get(i).contact.userId.longValue() == contact.userId.longValue())
					{
						// For a key already present, only the three cancel statuses act; any other
						// status is ignored.
						if(status == SendingStatus.CANCELED_TEXTING || status == SendingStatus.CANCELED_UPLOADING || status == SendingStatus.CANCELED_AUDIO)
						{
							// A text cancel only clears active, while upload and audio cancels
							// overwrite status and leave active as it was.
							if(status == SendingStatus.CANCELED_TEXTING)
							{
								entries.get(i).active = false;
							}
							else
							{
								if(status == SendingStatus.CANCELED_AUDIO)
									entries.get(i).status = SendingStatus.CANCELED_AUDIO;
								else
									entries.get(i).status = SendingStatus.CANCELED_UPLOADING;
							}
							// An entry is removed only when it is inactive and its status is null
							// or an upload/audio cancel. For example, a text entry with null
							// status that gets CANCELED_TEXTING becomes inactive and is removed,
							// but an inactive entry whose status is PHOTO_SENDING stays.
							if((entries.get(i).status == SendingStatus.CANCELED_UPLOADING  || entries.get(i).status == SendingStatus.CANCELED_AUDIO || entries.get(i).status ==null) && !entries.get(i).active)
							{
								entries.remove(i);
								// When the last entry for the key goes, the key is dropped from
								// entriesByKey and removeEntry is told as well.
								if(entries.size() == 0) {
									manager.entriesByKey.remove(messageId);
									manager.removeEntry(messageId, contact);
								}
							}

						}
					}
				}
			}
			else if(status == SendingStatus.CANCELED_TEXTING || status == SendingStatus.CANCELED_UPLOADING || status == SendingStatus.CANCELED_AUDIO){

			}
			else{
				TimedSendEntry entry = new TimedSendEntry();
				entry.contact = contact;
				entry.messageId = messageId;
				// Media statuses call refresh, while text gets an expiry 15000 ms (15 s) from now
				// and is marked active. Any other status leaves the entry with its defaults but
				// still queues it.
				switch(status){
					case AUDIO_SENDING:
						entry.refresh();
						entry.status = SendingStatus.AUDIO_SENDING;
						break;
					case VIDEO_SENDING:
						entry.refresh();
						entry.status = SendingStatus.VIDEO_SENDING;
						break;
					case PHOTO_SENDING:
						entry.refresh();
						entry.status = SendingStatus.PHOTO_SENDING;
						break;
					case FILE_SENDING:
						entry.refresh();
						entry.status = SendingStatus.FILE_SENDING;
						break;
					case TEXT_SENDING:
						entry.expiryTime = System.currentTimeMillis() + 15000L;
						entry.active = true;
						break;
				}
				List<TimedSendEntry> list = new ArrayList<>();
				list.add(entry);
				manager.entriesByKey.put(messageId, list);
				manager.queue.add(entry);
				// Only an entry that makes the queue size 1 schedules a new expiry task; later
				// additions do not schedule another.
				if (manager.queue.size() == 1) {
					manager.expiryTask = new ScheduledExpiryTask(manager);
					manager.scheduler.schedule(manager.expiryTask, entry.remainingTime());
				}
			}
		} finally {
			manager.lock.unlock();
		}
		// Posted after the lock is released, for every non-null contact, including updates that
		// changed nothing.
		EventBus.getDefault().post(new KeyHolder(userStatus.senderIID));

	}

	final UserStatus userStatus;
	final ChatManager chatManager;

	public ChatManager$34(ChatManager chatManager, UserStatus userStatus) {
		this.chatManager = chatManager;
		this.userStatus = userStatus;
	}
}
