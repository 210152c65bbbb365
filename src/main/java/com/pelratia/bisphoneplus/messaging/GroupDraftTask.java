/*
 * Stores draft text for the conversation with the given id. It turns that conversation's
 * subscriber message into a TEXT message in DRAFT state, updates the conversation in the manager,
 * then saves the message to ChatStore. Nothing happens if the manager has no conversation for the
 * id.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.database.store.ChatStore;

import core.comn.type.MsgType;

import java.util.concurrent.Callable;

public final class GroupDraftTask implements Callable {
	final ChatManager chatManager;
	final long groupId;
	final String draft;

	@Override
	public final Object call() throws Exception {return loadDraft();}

	public GroupDraftTask(ChatManager chatManager, long groupId, String draft) {
		this.chatManager = chatManager;
		this.groupId = groupId;
		this.draft = draft;
	}

	private Void loadDraft() throws Exception
	{
		ConversationItem conversation = chatManager.getMessage(groupId);
		if (conversation == null)
			return null;
		conversation.subscriber.text = draft;
		conversation.subscriber.type = MsgType.TEXT;
		conversation.subscriber.state = ChatMessage.Status.DRAFT;
		// The in-memory update runs before the store write, and both see the same mutated
		// subscriber object.
		chatManager.updateConversation(conversation, true);// save draft or unsent text
		ChatStore.saveChat(conversation.subscriber, null);
		return null;
	}
}
