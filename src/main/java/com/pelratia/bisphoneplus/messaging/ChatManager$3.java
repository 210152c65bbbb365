/*
 * A one-element list holding the subscriber message of the conversation stored under id in
 * convMap.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.Message2;

import java.util.ArrayList;

final class ChatManager$3 extends ArrayList<Message2> {
	final Long id;

	ChatManager$3(ChatManager chatManager, Long id) {
		this.chatManager = chatManager;
		this.id = id;
		
		// Throws NullPointerException when convMap has no conversation for id.
		add(chatManager.convMap.get(id).subscriber);
	}

	final ChatManager chatManager;
}
