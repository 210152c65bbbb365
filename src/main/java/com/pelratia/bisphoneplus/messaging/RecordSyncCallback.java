/*
 * Runs on the background pool: it turns the cursor into mute settings, attaches only the first one
 * to the board it keys, and then updates that board through BoardManager with the true flag. An
 * empty cursor or an unknown board leaves everything unchanged.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class RecordSyncCallback implements CursorCallback {
    final BoardManager manager;

    public RecordSyncCallback(BoardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public final Object call() throws Exception {
                NotifSettingsManager.getInstance();
                ArrayList<MuteSetting> muteSettings = NotifSettingsManager.fromCursor(cursor);
                if (muteSettings.size() == 0) {
                    return null;
                }
                // The first setting's timestamp field is the value passed to getBoard as the board
                // id. Any further settings read from the cursor are ignored.
                SubscriberInfo subEntry = RecordSyncCallback.this.manager.getBoard(muteSettings.get(0).timestamp);
                if (subEntry == null) {
                    return null;
                }
                subEntry.mute = muteSettings.get(0);
                RecordSyncCallback.this.manager.updateBoard(subEntry, true);
                return null;
            }
        });
    }
}
