/*
 * Sets a peer's block state. It sends a PeerSetting with only the blocked flag filled in. When the
 * update reports back, it mirrors the change into the local block list and posts a NullableFlag
 * event with the peer id and the flag.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.NullableFlag;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.BlockListDao;

import core.conv.type.PeerSetting;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Callable;

final class ChatManager$20 implements Callable<Object> {
	final boolean blocked;
	final ChatManager chatManager;
	final long peerId;

	ChatManager$20(ChatManager chatManager, boolean blocked, long peerId) {
		this.chatManager = chatManager;
		this.blocked = blocked;
		this.peerId = peerId;
	}

	@Override
	public final Object call() throws Exception {
		PeerSetting newPeerSetting =
				new PeerSetting(blocked,
						null, null
						);

		// The callback ignores its result value, so the local block list changes on any reported
		// result, not only on success.
		chatManager.updatePeerSetting(peerId, newPeerSetting,
				new Callback2() {

			@Override
			public final void onResult(Object res) {

				if (blocked) {
					BlockListDao.insertBlocked(new Long[] { peerId });
				} else {
					// Unblocking removes the row with an empty callback, so the event below is
					// posted without waiting for that removal to finish.
					BlockListDao.removeBlocked(peerId, new Callback2() {

						@Override
						public final void onResult(Object res) {
						}
					});
				}

				EventBus.getDefault().post(new NullableFlag(peerId, blocked));
			}
		}

		);

		return null;
	}
}
