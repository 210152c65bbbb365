/*
 * Writes sticker packs through tasks queued on WriteQueue.queue instead of on the caller's thread.
 * saveStickerPacks upserts a whole list in one transaction; deleteStickerPack removes one row
 * outright, whereas PackRemoveTask only marks it.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class StickerPackStore {
    public static void saveStickerPacks(final List<StickerPack> packs) {
        // An empty list queues nothing; a null list throws NullPointerException here.
        if (packs.size() == 0) return;
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                // Compiled once and rebound for each pack; INSERT OR REPLACE on the pId key
                // overwrites an existing pack with the same id.
                SQLiteStatement stmt = db.compileStatement(
                        " INSERT OR REPLACE INTO " + "stickerPack" + "(" +
                                "pId,stringyID,name,count,status,syncState,position " +
                                ") VALUES (?1,?2,?3,?4,?5,?6,?7)"
                );
                // If any insert throws, endTransaction runs without setTransactionSuccessful and
                // rolls back the batch, so either all packs are saved or none.
                try {
                    db.beginTransaction();
                    for (StickerPack pack : packs) {
                        stmt.bindString(1, pack.packId);
                        stmt.bindString(2, pack.stringyId);
                        stmt.bindString(3, pack.name);
                        stmt.bindLong(4, pack.count);
                        // Status is stored minus one, the offset the pack tasks also apply;
                        // syncState true becomes 1, false 0.
                        stmt.bindLong(5, pack.status - 1);
                        stmt.bindLong(6, pack.syncState ? 1 : 0);
                        stmt.bindLong(7, pack.position);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    stmt.close();
                }
            }
        });
    }

    public static void deleteStickerPack(final String pId) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                String query = "DELETE FROM " + "stickerPack" + " WHERE pId=?";
                String[] args = {pId};
                db.execSQL(query, args);
            }
        });
    }

}
