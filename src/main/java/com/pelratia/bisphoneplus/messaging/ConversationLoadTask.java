/*
 * Searches conversations for a query in two stages. First, under convLock, it adds conversations
 * whose contact name contains the query to results and gathers the parent id of every
 * conversation. Then MessageDao searches message text within those ids. On the background pool,
 * the cursor is read, each hit is paired with its conversation and the hits are sorted. The
 * callback then gets both lists as an ItemListPair, and call itself returns before any of that
 * happens.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.chathistory.ItemListPair;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ConversationLoadTask implements Callable {
	final Callback2 callback;
	/**
	 * The caller's list receives the name matches and is handed to the callback as the first part
	 * of the pair.
	 */
	final ArrayList results;
	final String query;
	final ChatManager chatManager;

	@Override
	public final Object call() throws Exception {return loadConversations();}

	public ConversationLoadTask(ChatManager chatManager, String query, ArrayList results, Callback2 callback) {
		this.chatManager = chatManager;
		this.query = query;
		this.results = results;
		this.callback = callback;
	}

	private Void loadConversations() throws Exception
	{
		final ArrayList<Long> ids = new ArrayList<>();
		this.chatManager.convLock.lock();

		try
		{
			int n = this.chatManager.convMap.size();
			for (int i = 0; i < n; i++)
			{
				// The id of every conversation is collected, not just the name matches, so the
				// message search spans all of them.
				ids.add(this.chatManager.convMap.get(this.chatManager.convMap.keyAt(i)).subscriber.parentId);

				// Null names are skipped. Both sides are lowercased before the substring test, so
				// an empty query matches every named conversation.
				if (this.chatManager.convMap.get(this.chatManager.convMap.keyAt(i)).contact.name!=null&&this.chatManager.convMap.get(this.chatManager.convMap.keyAt(i)).contact.name.toLowerCase().contains(this.query.toLowerCase()))
				{
					com.pelratia.bisphoneplus.ui.chathistory.ConversationItem item = new com.pelratia.bisphoneplus.ui.chathistory.ConversationItem();
					// Name matches carry no message, so message stays null.
					item.message = null;
					item.conversation = this.chatManager.convMap.get(this.chatManager.convMap.keyAt(i));
					item.chatInfo = item.conversation;
					this.results.add(item);
				}
			}
		}
		finally
		{
			this.chatManager.convLock.unlock();
		}

		// The lock is released before the database query, so convMap can change between the name
		// stage and the message stage.
		MessageDao.searchMessagesByText(ids, this.query, new CursorCallback()
		{
			@Override
			public final void onResult(final Cursor cursor)
			{
				// Reading the cursor is moved off the callback's thread onto the background pool.
				BackgroundTaskExecutor.backgroundPool.submit(new Callable()
				{
					@Override
					public final Object call() throws Exception
					{
						// make sure the instance exists
						MessageRepository.getInstance();
						ArrayList<ChatMessage> list = MessageRepository.readMessages(cursor);
						ArrayList<com.pelratia.bisphoneplus.ui.chathistory.ConversationItem> Search;
						Search = new ArrayList<>();
						for (ChatMessage chatMessage : list)
						{
							com.pelratia.bisphoneplus.ui.chathistory.ConversationItem item = new com.pelratia.bisphoneplus.ui.chathistory.ConversationItem();
							item.message = chatMessage;
							// When modifiedTime equals the current user's id, the conversation is
							// looked up by messageId; otherwise modifiedTime itself is the convMap
							// key, read under convLock.
							if (chatMessage.modifiedTime == UserAccount.getInstance().myContact.userId)
							{
								item.conversation =  chatManager.findMessageByPeer(chatMessage.messageId);

							}
							else
							{
							    chatManager.convLock.lock();
							    try
							    {
							        item.conversation = chatManager.convMap.get(chatMessage.modifiedTime);
							    }
							    finally
							    {
							        chatManager.convLock.unlock();
							    }
							}
							// convMap.get gives null for a missing key, in which case both
							// conversation and chatInfo stay null.
							item.chatInfo = item.conversation;
							Search.add(item);
						}

						// Only the message hits are sorted; the name matches keep convMap order.
						chatManager.sortConvList(Search);
						callback.onResult(new ItemListPair(results, Search));
						return null;
					}
				});

			}
		});
		return null;
	}
}
