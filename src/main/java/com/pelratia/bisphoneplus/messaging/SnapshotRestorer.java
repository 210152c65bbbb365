/*
 * Reads stored member rows from a cursor into SubscriberSnapshot objects, then replays each one
 * through the manager. JOINED admins are promoted, JOINED members are demoted, KICKED members are
 * kicked again, and INVITED members are re-invited with mode 0; other states and roles are
 * skipped. Each replay goes through the manager's usual role checks, local writes and reply
 * handling, so a row can be rewritten by its own replay. The rows come from whatever query
 * delivers the cursor.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;

import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;

import java.util.ArrayList;

final class SnapshotRestorer implements CursorCallback {
    final BoardSubscriberManager manager;

    SnapshotRestorer(BoardSubscriberManager boardSubscriberManager) {
        this.manager = boardSubscriberManager;
    }

    @Override
    public final void onResult(Cursor cursor) {
        final ArrayList<SubscriberSnapshot> arrayList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once, before the loop; a syncState value of 1
                // becomes true and any other value false.
                int columnIndex = cursor.getColumnIndex("bId");
                int columnIndex2 = cursor.getColumnIndex("iId");
                int columnIndex3 = cursor.getColumnIndex("status");
                int columnIndex4 = cursor.getColumnIndex("role");
                int columnIndex5 = cursor.getColumnIndex("syncState");
                do {
                    arrayList.add(new SubscriberSnapshot(cursor.getLong(columnIndex), cursor.getLong(columnIndex2), SubscriberRole.fromValue(cursor.getInt(columnIndex4)), SubscriberState.fromValue(cursor.getInt(columnIndex3)), cursor.getInt(columnIndex5) == 1));
                } while (cursor.moveToNext());
            }
            // The cursor is closed before any replay starts, so the replays work only on the
            // copied snapshots.
            cursor.close();
        }
        // Replays every stored change on the server
        for (final SubscriberSnapshot sc : arrayList) {
            switch (sc.state) {
                case JOINED:
                    switch (sc.role) {
                        case ADMIN:
                            manager.promoteMember(sc.boardId, sc.subscriberId);
                            break;
                        case MEMBER:
                            manager.demoteMember(sc.boardId, sc.subscriberId);
                            break;
                    }
                    break;
                case KICKED:
                    manager.kickMember(sc.boardId, sc.subscriberId);
                    break;
                case INVITED:
                    ArrayList<Long> userIds = new ArrayList<>();
                    userIds.add(Long.valueOf(sc.subscriberId));
                    // A one-id call also makes inviteMembers save an INVITED row with the flag
                    // false before the request, as for any single invite.
                    manager.inviteMembers(sc.boardId, userIds, 0);
                    break;
            }
        }
    }
}
