/*
 * Builds a GetConvs request from two ids and a fixed count of 20, and puts it on the network
 * manager's request queue. The reply is handled later by a ConvListCallback that holds this task,
 * so call returns null before any answer arrives.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;

import core.conv.func.GetConvs;

import java.util.concurrent.Callable;

final class ChatManager$2 implements Callable<Object> {
	final Long secondId;
	final Long firstId;

	ChatManager$2(ChatManager chatManager, Long firstId, Long secondId) {
		this.chatManager = chatManager;
		this.firstId = firstId;
		this.secondId = secondId;
	}

	final ChatManager chatManager;

	@Override
	public final Object call() throws Exception {
		GetConvs getConvs = new GetConvs(
				20, firstId, secondId);
		// The message carries the type code registered for GetConvs, so the receiving side can
		// tell which request the payload is.
		NetworkManager.getInstance().requestQueue.put(new OutboundMessage(getConvs,
				MessageTypeRegistry.getTypeCode(GetConvs.class),
				new ConvListCallback(this)));

		return null;
	}
}
