/*
 * Saves, reads and deletes rows of the contact table by putting the work on WriteQueue.queue, not
 * by running it on the calling thread. saveContacts upserts a batch inside one transaction, and
 * saveContact routes a single entity through it. queryByIds hands a cursor to its callback, and
 * deleteByIds removes rows by iId, the column the save path fills from each entity's userId.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class ContactDao {

    public static void saveContacts(final List<ContactEntity> list, final Callback2<Void> callback) {
        // An empty list completes at once: the callback still fires with null and nothing is
        // queued.
        if (list.size() == 0) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase writableDb = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                String sql = " INSERT OR REPLACE INTO contact(iId,pId,name,lphoto,photo, type,nog,verif_type ) VALUES (?1,?2,?3,?4,?5,?6,?7,?8)";
                // One statement is compiled per batch and reused for every contact; the numbered
                // ?1..?8 markers fix which column each bind index fills.
                SQLiteStatement stat = writableDb.compileStatement(sql);
                try {
                    writableDb.beginTransaction();
                    for (ContactEntity contact : list) {
                        // the own account's contact is never stored here
                        if (UserAccount.getInstance().myContact.userId.longValue() != contact.userId.longValue()) {
                            // A userId of 0 is never written; it is only reported as a non-fatal
                            // exception, and the loop moves on to the next contact.
                            if (contact.userId.longValue() != 0L) {
                                stat.bindLong(1, contact.userId);
                                if (contact.phoneId != null) {
                                    stat.bindString(2, contact.phoneId);
                                } else {
                                    stat.bindNull(2);
                                }
                                if (contact.name != null) {
                                    stat.bindString(3, contact.name);
                                } else {
                                    stat.bindNull(3);
                                }

                                // The avatar URL goes to photo (index 5) and the local avatar id
                                // to lphoto (index 4); because the markers are numbered, the bind
                                // order does not matter.
                                if (contact.avatarUrl != null) {
                                    stat.bindString(5, contact.avatarUrl);
                                } else {
                                    stat.bindNull(5);
                                }
                                if (contact.localAvatarId != null) {
                                    stat.bindLong(4, contact.localAvatarId);
                                } else {
                                    stat.bindNull(4);
                                }

                                stat.bindLong(6, contact.type);
                                stat.bindLong(7, contact.groupCount);
                                stat.bindLong(8, contact.verifType);
                                stat.execute();
                                // Clearing resets every parameter before the next contact is
                                // bound.
                                stat.clearBindings();
                            } else {
                                Crashlytics.logException(new NonFatal("add contact with iId = 0 " + UserAccount.getInstance().myContact.userId));
                            }
                        }
                    }
                    // If any bind or execute throws, this line is skipped, endTransaction rolls
                    // the whole batch back, and the callback below is never reached.
                    writableDb.setTransactionSuccessful();
                } finally {
                    writableDb.endTransaction();
                    stat.close();
                }
                // The callback fires only after endTransaction, so the rows are committed by the
                // time it runs.
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }


    public static void queryByIds(final String[] ids, final CursorCallback callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // Null or empty ids end the task without calling the callback, so the caller gets
                // no result for empty input.
                if (ids == null || ids.length == 0) {
                    return;
                }
                // placeholders(ids.length) must give one marker per id, because ids itself is
                // passed as the bind arguments; the resulting cursor is left open for the
                // callback.
                String query = "SELECT * FROM contact WHERE iId IN (" + WriteQueue.placeholders(ids.length) + ")";
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, ids);
                callback.onResult(cursor);

            }
        });


    }

    public static void deleteByIds(final String[] ids) {
        // Unlike queryByIds, this method rejects empty input before anything is queued.
        if (ids == null || ids.length == 0) {
            return;
        }
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String query = "DELETE FROM contact WHERE iId IN (" + WriteQueue.placeholders(ids.length) + ")";
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, ids);

            }
        });
    }

    public static void saveContact(final ContactEntity contact, final Callback2<Void> callback) {
        // The single entity goes through saveContacts, so the own-account check and the
        // zero-userId check still apply.
        ContactDao.saveContacts(new ArrayList<ContactEntity>() {{
            add(contact);
        }}, callback);
    }
}
