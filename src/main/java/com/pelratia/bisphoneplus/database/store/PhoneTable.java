/*
 * Static helpers that wrap phone-table work in PrioritizedRunnable tasks and put them on
 * WriteQueue.queue, so the SQL runs when the queue executes the task, not during the call.
 * insertPhones reports completion through Callback2, and both query methods pass an open cursor to
 * a CursorCallback that must close it. Batched writes reuse one compiled statement inside a
 * transaction, so a failure part-way leaves none of that batch applied.
 */
package com.pelratia.bisphoneplus.database.store;

import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class PhoneTable {

    /**
     * A null or empty list calls the callback at once on the caller's thread and queues nothing.
     * Otherwise the callback runs on the task after the transaction ends. If an exception escapes
     * the batch, the callback is never called.
     */
    public static void insertPhones(final List<PhoneEntity> phones, final long contactVersion, final Callback2<Void> callback) {
        if (phones == null || phones.size() == 0) {
            if (callback != null) callback.onResult(null);
            return;
        }
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                // INSERT OR REPLACE means a row that conflicts with an existing row on a unique
                // constraint overwrites it instead of failing the batch.
                SQLiteStatement insertStatement = db.compileStatement(" INSERT OR REPLACE INTO phone(_id,iId,cId,name,photo,type, status,isRecent,phone,version ) VALUES (?1,?2,?3,?4,?5,?6,?7,?8,?9,?10)");
                try {
                    db.beginTransaction();
                    for (PhoneEntity phoneEntity : phones) {
                        // Entries that are the current user, matched either by defaultContactId
                        // equal to the user's id or by phone equal to the user's number, are
                        // logged and not inserted.
                        if (phoneEntity.defaultContactId != null && UserAccount.getInstance().myContact.userId.longValue() == phoneEntity.defaultContactId.longValue()) {
                            Main.logger.debug("my phone duplicate added");
                        } else if (TextUtils.equals(phoneEntity.phone, UserAccount.getInstance().phoneNumber)) {
                            Main.logger.debug("my phone duplicate added");
                        } else if (phoneEntity.name != null) {
                            // A negative defaultStatusId binds NULL to _id instead of a key value.
                            if (phoneEntity.defaultStatusId >= 0) insertStatement.bindLong(1, phoneEntity.defaultStatusId);
                            else insertStatement.bindNull(1);

                            if (phoneEntity.defaultContactId != null) insertStatement.bindLong(2, phoneEntity.defaultContactId);
                            else insertStatement.bindNull(2);

                            if (phoneEntity.contactId == null) insertStatement.bindNull(3);
                            else insertStatement.bindLong(3, phoneEntity.contactId);

                            insertStatement.bindString(4, phoneEntity.name);

                            if (phoneEntity.avatar != null) insertStatement.bindLong(5, phoneEntity.avatar);
                            else insertStatement.bindNull(5);

                            insertStatement.bindLong(6, phoneEntity.type);
                            insertStatement.bindLong(7, phoneEntity.status);
                            insertStatement.bindLong(8, phoneEntity.recent ? 1 : 0);
                            if (phoneEntity.phone != null) insertStatement.bindString(9, phoneEntity.phone);
                            else insertStatement.bindNull(9);
                            insertStatement.bindLong(10, phoneEntity.version);
                            insertStatement.execute();
                            insertStatement.clearBindings();
                        }
                    }

                    db.setTransactionSuccessful();
                    // Written only after the batch is marked successful, and only for a
                    // non-negative version. For example, -1 leaves the stored contactVersionSum
                    // unchanged.
                    if (contactVersion >= 0) {
                        PreferenceScope.OTHER.putLong("contactVersionSum", contactVersion);
                    }
                } finally {
                    db.endTransaction();
                    insertStatement.close();
                }
                if (callback != null) callback.onResult(null);
            }
        });
    }

    //Delete
    public static void deletePhonesByNumberAndName(final String[] name, final String[] phone) {
        // Empty arrays return without queuing, and null arrays throw here. The loop follows
        // name.length and reads phone[i] for each index, so phone must be at least as long as
        // name.
        if (name.length == 0 || phone.length == 0) return;
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance(Main.appContext).openWritableDatabase();
                // A row is deleted only when both its number and its name match the pair at the
                // same index.
                SQLiteStatement deleteStatement = db.compileStatement(" DELETE FROM phone WHERE phone=?1 AND name =?2");
                try {
                    db.beginTransaction();
                    for (int i = 0, len = name.length; i < len; i++) {
                        deleteStatement.bindString(1, phone[i]);
                        deleteStatement.bindString(2, name[i]);
                        deleteStatement.execute();
                        deleteStatement.clearBindings();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    deleteStatement.close();
                }
            }
        });
    }

    // Query
    public static void queryPhonesByNumber(final String number, final boolean like, final CursorCallback callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                String sql;
                String[] args;
                // In like mode, the number is wrapped in % so that any substring matches; for
                // example, "123" matches "+98123456". Any % or _ inside the number also act as
                // wildcards, and a null number becomes the pattern "%null%".
                if (like) {
                    sql = "SELECT * FROM phone WHERE phone LIKE ? ORDER BY phone";
                    args = new String[]{"%" + number + "%"};
                } else {
                    // Exact mode compares the whole column and has no ORDER BY, unlike like mode.
                    sql = "SELECT * FROM phone WHERE phone=?";
                    args = new String[]{number};
                }
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(sql, args);
                callback.onResult(cursor);
            }
        });
    }

    public static void queryPhonesByIId(final Long iId, final CursorCallback callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // String.valueOf turns a null iId into the text "null" rather than throwing.
                final String[] args = new String[]{String.valueOf(iId)};
                Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase()
                        .rawQuery("SELECT * FROM phone WHERE iId=?", args);
                callback.onResult(cursor);
            }
        });
    }

    public static void deletePhonesByIId(final ArrayList<String> iIds) {
        // An empty list returns without queuing. Unlike ContactsDeleteTask, which only marks rows
        // as type 4, this removes the rows outright.
        if (iIds.size() == 0) return;
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            @Override
            public void run() {
                // The list is read when the task runs, not when it is queued, so changes the
                // caller makes to it in between change which rows are deleted.
                String sql = "DELETE FROM phone WHERE iId IN (" + WriteQueue.placeholders(iIds.size()) + ")";
                DatabaseHelper.getInstance(Main.appContext).openWritableDatabase()
                        .execSQL(sql, iIds.toArray(new String[iIds.size()]));
            }
        });
    }
}
