/*
 * Loads a board's members in a given SubscriberState and maps the rows to ContactBundle objects.
 * loadMembers queues a task on WriteQueue.queue that runs the query and hands the cursor to the
 * callback. readMembers turns a cursor with the same column aliases into a list and closes it when
 * done.
 */
package com.pelratia.bisphoneplus.database.store;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;

import java.util.ArrayList;
import java.util.List;

public final class MemberQuery {
    /**
     * Returns at once. The query runs later, when the queued task's run is executed, and the
     * callback is called from inside that run.
     */
    public static void loadMembers(final long boardId, final SubscriberState state, final int quantity, final CursorCallback callback) {
        WriteQueue.queue.putSafely(new PrioritizedRunnable() {
            // Fixed at 0, so the OFFSET clause is 0 in every query and only the first page can be
            // fetched.
            private final int offset = 0;

            @Override
            public final void run() {
                String[] args = {String.valueOf(state.getValue()), String.valueOf(boardId)};
                // A positive quantity gives members sorted by contact name and capped; for
                // example, 20 yields LIMIT 20 OFFSET 0. Zero or a negative value returns every
                // matching member with no ORDER BY.
                String query = quantity > 0
                        ? "SELECT boardMember.bId AS mbId, boardMember.iId AS miId, boardMember.role AS mrole, boardMember.status AS mstatus, boardMember.syncState AS msyncState, contact.iId AS uIId, contact.pId AS cPId, contact.name AS cName, contact.lphoto AS cLPhoto, contact.photo AS cPhoto, contact.type AS cType, contact.nog AS cNOG FROM boardMember LEFT JOIN contact ON miId=uIId WHERE boardMember.status=? AND boardMember.bId=? ORDER BY cName LIMIT "
                        + quantity + " OFFSET " + offset * quantity
                        : "SELECT boardMember.bId AS mbId, boardMember.iId AS miId, boardMember.role AS mrole, boardMember.status AS mstatus, boardMember.syncState AS msyncState, contact.iId AS uIId, contact.pId AS cPId, contact.name AS cName, contact.lphoto AS cLPhoto, contact.photo AS cPhoto, contact.type AS cType, contact.nog AS cNOG FROM boardMember LEFT JOIN contact ON miId=uIId WHERE boardMember.status=? AND boardMember.bId=?";
                callback.onResult(DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, args));
            }
        });
    }

    /**
     * A null cursor gives an empty list without closing anything, and an empty cursor is closed
     * and gives an empty list. Otherwise one ContactBundle is added per row, and the cursor is
     * closed after the last row.
     */
    public static List<ContactBundle> readMembers(Cursor cursor) {
        List<ContactBundle> members = new ArrayList<>();
        if (cursor == null) {
            return members;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return members;
        }
        int bIdColIndex = cursor.getColumnIndex("mbId");
        int miIdColIndex = cursor.getColumnIndex("miId");
        int mRoleColIndex = cursor.getColumnIndex("mrole");
        int mStatusColIndex = cursor.getColumnIndex("mstatus");
        int mSyncStateColIndex = cursor.getColumnIndex("msyncState");
        int contactIIdIndex = cursor.getColumnIndex("uIId");
        int contactPIdIndex = cursor.getColumnIndex("cPId");
        int contactNameIndex = cursor.getColumnIndex("cName");
        int contactLPhotoIndex = cursor.getColumnIndex("cLPhoto");
        int contactPhotoIndex = cursor.getColumnIndex("cPhoto");
        int contactTypeIndex = cursor.getColumnIndex("cType");
        int contactNogIndex = cursor.getColumnIndex("cNOG");
        do {
            ContactBundle contactBundle = new ContactBundle();
            ContactEntity contactEntity = new ContactEntity();
            // userId comes from boardMember.iId, so it is set even when no contact row joined.
            contactEntity.userId = cursor.getLong(miIdColIndex);
            contactEntity.phoneId = cursor.getString(contactPIdIndex);
            contactEntity.name = cursor.getString(contactNameIndex);
            contactEntity.localAvatarId = cursor.getLong(contactLPhotoIndex);
            contactEntity.avatarUrl = cursor.getString(contactPhotoIndex);
            contactEntity.type = cursor.getInt(contactTypeIndex);
            contactEntity.groupCount = cursor.getInt(contactNogIndex);
            SubscriberSnapshot subscriberSnapshot;
            // syncState counts as true only when it equals 1.
            subscriberSnapshot = new SubscriberSnapshot(cursor.getLong(bIdColIndex), cursor.getLong(miIdColIndex),
                    SubscriberRole.fromValue(cursor.getInt(mRoleColIndex)),
                    SubscriberState.fromValue(cursor.getInt(mStatusColIndex)), cursor.getInt(mSyncStateColIndex) == 1);
            contactBundle.contact = contactEntity;
            contactBundle.callInfo = subscriberSnapshot;
            members.add(contactBundle);
        } while (cursor.moveToNext());
        cursor.close();
        return members;
    }
}
