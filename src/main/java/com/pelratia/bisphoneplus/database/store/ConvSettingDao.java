/*
 * Queues conversation-setting work on WriteQueue.queue: saves go through ConvSettingSaveTask, and
 * lookups by cId hand a cursor to the callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

final public class ConvSettingDao {

    public static void saveConvSetting(final MuteSetting setting) {
        List<MuteSetting> list = new ArrayList<MuteSetting>() {{
            add(setting);
        }};
        // The wrapped list always holds one item, so every call queues a save task.
        if (list.size() != 0) {

            WriteQueue.queue.putSafely(new ConvSettingSaveTask(list));

        }
    }

    public static void queryByConversation(final long conversationId, final CursorCallback callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "SELECT * FROM convSetting WHERE cId=?";
                String[] params = {String.valueOf(conversationId)};
                // The cursor is passed on unclosed and may hold no rows; the conversation id is
                // bound as its decimal string.
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, params);
                callback.onResult(cursor);
            }
        });
    }
}
