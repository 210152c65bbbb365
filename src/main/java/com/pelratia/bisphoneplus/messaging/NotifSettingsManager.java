/*
 * Loads a conversation's mute and notification settings. loadSettings always queries
 * ConvSettingDao, while loadSettingsAsync first uses the in-memory conversation from ChatManager.
 * Each database path parses the cursor on the background pool and gives the callback the first
 * MuteSetting, or null when there are no rows. The lazily created singleton registers with
 * BackgroundTaskExecutor as a deactivation listener, and its hook does nothing.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.database.store.ConvSettingDao;

import core.comn.type.MutePolicy;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class NotifSettingsManager implements com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor.DeactivationListener {
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile NotifSettingsManager instance;

	public static NotifSettingsManager getInstance() {
		if (instance == null) {
			// Locks on the CountryRegistry class object, so it shares that monitor with any other
			// code synchronizing on that class.
			synchronized (CountryRegistry.class) {
				if (instance == null)
					instance = new NotifSettingsManager();
			}
		}

		return instance;
	}

	private NotifSettingsManager() {
		BackgroundTaskExecutor.getInstance().addListener(this);
	}

	public final void loadSettings(final long peerId,
			final Callback2<MuteSetting> callback) {
		ConvSettingDao.queryByConversation(peerId, new CursorCallback() {
			@Override
			public final void onResult(final Cursor result) {
				BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
					@Override
					public final Object call() throws Exception {
						ArrayList<MuteSetting> list = fromCursor(result);

						// Only the first row is used; any extra rows are parsed and then dropped.
						if (list.size() == 0)
							callback.onResult(null);
						else
							callback.onResult(list.get(0));
						return null;
					}
				});
			}
		});
	}

	public final void loadSettingsAsync(final long peerId, final Callback2<MuteSetting> callback) {
		BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
			@Override
			public final Object call() throws Exception {
				ConversationItem conversation = ChatManager.getInstance().getMessage(peerId);
				// A cached conversation's mute field is returned as is, even when null, with no
				// database fallback.
				if (conversation != null) {// if we have ConvItem in mem, use it
					callback.onResult(conversation.mute);
					return null;
				}

				ConvSettingDao.queryByConversation(peerId, new CursorCallback() {
					@Override
					public final void onResult(final Cursor result) {
						BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
							@Override
							public final Object call() throws Exception {
								ArrayList<MuteSetting> list = fromCursor(result);

								if (list.size() == 0)
									callback.onResult(null);
								else
									callback.onResult(list.get(0));
								return null;
							}
						});
					}
				});
				return null;
			}
		});
	}

	/**
	 * Parses every row into a MuteSetting and closes the cursor whether it had rows or was empty.
	 * A null cursor gives an empty list.
	 */
	public static ArrayList<MuteSetting> fromCursor(Cursor cursor) {
		ArrayList<MuteSetting> list = new ArrayList<MuteSetting>();
		if (cursor == null)
			return list;
		if (!cursor.moveToFirst()) {
			cursor.close();
			return list;
		}

		final int idCol = cursor.getColumnIndex("cId");
		final int policyCol = cursor.getColumnIndex("notifPolicy");
		final int levelCol = cursor.getColumnIndex("notifPriority");
		final int scopeCol = cursor.getColumnIndex("ledColor");
		final int durationCol = cursor.getColumnIndex("notifUntilH");

		do {
			long conversationId = cursor.getLong(idCol);
			MuteSetting setting = new MuteSetting(conversationId);

			// Scope comes from the ledColor column and level from notifPriority, each used as an
			// index into the enum value arrays. A stored 0 maps to the first value, and an index
			// outside the array throws ArrayIndexOutOfBoundsException.
			setting.notifyScope = MuteSetting.NotifyScope.copyValues()[cursor.getInt(scopeCol)];
			setting.notifyLevel = MuteSetting.NotifyLevel.copyValues()[cursor.getInt(levelCol)];
			// Policy is mapped through MutePolicy.fromValue rather than by array index.
			setting.policy = MutePolicy.fromValue(cursor.getInt(policyCol));
			setting.muteHours = cursor.getInt(durationCol);

			list.add(setting);
		} while (cursor.moveToNext());
		cursor.close();

		return list;
	}

	@Override
	public final void onDeactivated() {
	}
}
