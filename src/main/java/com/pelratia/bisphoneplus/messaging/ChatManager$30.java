/*
 * Hands the callback a list of every conversation in convMap. It first waits for the manager's
 * initLatch to open, then holds convLock while the list is built.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.List;
import java.util.concurrent.Callable;

public final class ChatManager$30 implements Callable<Object>
{

	@Override
	public final Object call() throws Exception
	{
		return loadAll();
	}

	private Void loadAll() throws Exception
	{
		final ChatManager manager = this.chatManager;
		final Callback2 callback = this.callback;

		manager.initLatch.await();

		manager.convLock.lock();

		try
		{
			List coll = AppUtils.toList(manager.convMap);
			// The callback runs while convLock is still held, so slow work or waiting on that lock
			// from another thread would stall every other user of convMap.
			callback.onResult(coll);
		}
		finally
		{
			manager.convLock.unlock();
		}

		return null;
	}

	public ChatManager$30(ChatManager manager, Callback2 callback)
	{
		super();
		this.chatManager = manager;
		this.callback = callback;
	}

	final ChatManager chatManager;
	final Callback2 callback;
}
