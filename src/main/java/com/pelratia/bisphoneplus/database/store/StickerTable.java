/*
 * Queues writes to the sticker table on WriteQueue.queue. One method inserts or replaces a batch
 * of sticker rows inside a transaction; the other deletes every sticker in a pack and then calls
 * back. Both return at once, and the database work happens when the queued task runs.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ContactEntry;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class StickerTable {

    public static void insertStickers(final List<ContactEntry> stickers) {
        // A null or empty list returns without queuing and gives the caller no signal.
        if (stickers == null || stickers.size() == 0) return;
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                // INSERT OR REPLACE overwrites an existing row that conflicts on a unique
                // constraint, so re-inserting a known sticker refreshes its size and usageTime
                // instead of failing.
                SQLiteStatement statement = db.compileStatement(" INSERT OR REPLACE INTO sticker(sId,pId,width,height,usageTime ) VALUES (?1,?2,?3 ,?4 ,?5)");
                try {
                    db.beginTransaction();
                    for (ContactEntry sticker : stickers) {
                        statement.bindLong(1, sticker.stickerId);
                        statement.bindString(2, sticker.packId);
                        statement.bindLong(3, sticker.width);
                        statement.bindLong(4, sticker.height);
                        statement.bindLong(5, sticker.usageTime);
                        statement.execute();
                        statement.clearBindings();
                    }
                    // Reached only if every row was written. Any exception skips it, and
                    // endTransaction then rolls back the whole batch.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    statement.close();
                }
            }
        });
    }

    public static void deleteStickersByPackId(final String packId, final Callback2<Void> callback) {
        // A null packId calls the callback at once on the caller's thread. The callback is invoked
        // on both paths, so it must not be null.
        if (packId == null) {
            callback.onResult(null);
            return;
        }

        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String[] args = new String[]{packId};
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase()
                        .execSQL("DELETE FROM sticker WHERE pId=?", args);
                // Called only after the delete returns, so the pack's rows are gone by then. If
                // execSQL throws, the callback never runs.
                callback.onResult(null);
            }
        });
    }
}
