/*
 * Builds the member rows of a group profile screen from the local store, in two sections, invited
 * and joined. call() starts two independent chains: each counts one member state with
 * BoardMemberStore.queryMemberCount, loads that many members with MemberQuery on the background
 * pool, appends rows to its own list and counts the latch down when done. call() then blocks on
 * the latch, appends the invited rows followed by the joined rows to result, and hands result to
 * the callback. The latch must start at 2, as BoardSubscriberManager.getFirstMemberIds creates it.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore;
import com.pelratia.bisphoneplus.database.store.MemberQuery;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.group.GroupProfileRow;

import core.bord.type.SubscriberState;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public final class MembersFetchTask implements Callable {
    final BoardSubscriberManager manager;
    final long boardId;
    /**
     * Counted down exactly once by each section chain, on its empty and unknown-board paths too;
     * call() waits on it before combining.
     */
    final CountDownLatch latch;
    /**
     * A section with more than threshold members loads only pageSize of them and ends with a
     * view-all row. For example, 41 invited members give a header, 5 member rows and a view-all
     * row, while 40 give a header and all 40 rows.
     */
    final int threshold;
    final int pageSize;
    /**
     * Filled by the invited chain only.
     */
    final List invitedRows;
    /**
     * Filled by the joined chain only; the two chains never write to the same list.
     */
    final List joinedRows;
    /**
     * Combined in call() after both chains finish, with invited rows first whichever chain ended
     * first.
     */
    final List result;
    final Callback2 callback;

    public MembersFetchTask(BoardSubscriberManager boardSubscriberManager, long boardId, CountDownLatch latch, List invitedRows, List joinedRows, List result, Callback2 callback) {
        this.manager = boardSubscriberManager;
        this.boardId = boardId;
        this.latch = latch;
        this.threshold = 40;
        this.pageSize = 5;
        this.invitedRows = invitedRows;
        this.joinedRows = joinedRows;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        // Invited chain: count, then load, each step moved onto the background pool.
        BoardMemberStore.queryMemberCount(boardId, SubscriberState.INVITED, new CursorCallback() {
            @Override
            public final void onResult(final Cursor cursor) {
                BackgroundTaskExecutor.backgroundPool.submit(new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        // A null cursor or one with no rows counts as zero members; the cursor is
                        // closed once read.
                        int count = 0;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                count = cursor.getInt(0);
                            }
                            cursor.close();
                        }
                        // No invited members means no invited section at all, not even its header.
                        if (count == 0) {
                            latch.countDown();
                            return null;
                        }
                        final boolean hasMore;
                        if (count > threshold) {
                            count = pageSize;
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        // Loads count members: the whole set up to 40, otherwise the first 5 the
                        // query returns.
                        MemberQuery.loadMembers(boardId, SubscriberState.INVITED, count, new CursorCallback() {
                            @Override
                            public final void onResult(final Cursor cursor) {
                                BackgroundTaskExecutor.backgroundPool.submit(new Callable<Object>() {
                                    @Override
                                    public final Object call() throws Exception {
                                        List<ContactBundle> invited = MemberQuery.readMembers(cursor);
                                        // Invited section order is a header of view type 3, one
                                        // type 4 row per member, then a type 5 view-all row when
                                        // the members were cut.
                                        GroupProfileRow row = new GroupProfileRow();
                                        row.text = Main.appContext.getString(R.string.group_pending_invitations);
                                        row.viewType = 3;
                                        invitedRows.add(row);
                                        for (ContactBundle contactBundle : invited) {
                                            row = new GroupProfileRow();
                                            row.member = contactBundle;
                                            row.viewType = 4;
                                            invitedRows.add(row);
                                        }
                                        if (hasMore) {
                                            row = new GroupProfileRow();
                                            row.text = Main.appContext.getString(R.string.group_view_all_invitations);
                                            row.viewType = 5;
                                            invitedRows.add(row);
                                        }
                                        latch.countDown();
                                        return null;
                                    }
                                });
                            }
                        });
                        return null;
                    }
                });
            }
        });
        // Joined chain; unlike the invited chain, an empty joined set still yields a section.
        BoardMemberStore.queryMemberCount(boardId, SubscriberState.JOINED, new CursorCallback() {
            @Override
            public final void onResult(final Cursor cursor) {
                BackgroundTaskExecutor.backgroundPool.submit(new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        int count = 0;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                count = cursor.getInt(0);
                            }
                            cursor.close();
                        }
                        // Here the cut to pageSize comes before the zero test; the outcome matches
                        // the invited chain because 0 never exceeds the threshold.
                        final boolean hasMore;
                        if (count > threshold) {
                            count = pageSize;
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        // With no joined members, the section is the type 6 header plus the type 7
                        // invite row when the board's lifecycle is STATE_SUBSCRIBE and
                        // info.canManage() is true. No row for the current user is added on this
                        // path.
                        if (count == 0) {
                            GroupProfileRow header = new GroupProfileRow();
                            header.text = Main.appContext.getString(R.string.group_members);
                            header.viewType = 6;
                            joinedRows.add(header);
                            final SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
                            if (info != null && info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE && info.canManage()) {
                                header = new GroupProfileRow();
                                header.text = Main.appContext.getString(R.string.group_invite_members);
                                header.viewType = 7;
                                joinedRows.add(header);
                            }
                            latch.countDown();
                            return null;
                        }
                        MemberQuery.loadMembers(boardId, SubscriberState.JOINED, count, new CursorCallback() {
                            @Override
                            public final void onResult(final Cursor cursor) {
                                BackgroundTaskExecutor.backgroundPool.submit(new Callable<Object>() {
                                    @Override
                                    public final Object call() throws Exception {
                                        List<ContactBundle> jointed = MemberQuery.readMembers(cursor);
                                        // The board is read again here; if it is unknown, the
                                        // joined section stays empty, header included.
                                        SubscriberInfo info = BoardManager.getInstance().getBoard(boardId);
                                        if (info != null) {
                                            GroupProfileRow header = new GroupProfileRow();
                                            header.text = Main.appContext.getString(R.string.group_members);
                                            header.viewType = 6;
                                            // offset counts the header rows so the current user's
                                            // row lands directly beneath them: 1 with the header
                                            // alone, 2 when the invite row is also shown.
                                            int offset = 1;
                                            joinedRows.add(header);
                                            if (info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE && info.canManage()) {
                                                header = new GroupProfileRow();
                                                header.text = Main.appContext.getString(R.string.group_invite_members);
                                                header.viewType = 7;
                                                joinedRows.add(header);
                                                offset++;
                                            }
                                            boolean included = false;
                                            GroupProfileRow row;
                                            for (ContactBundle contactBundle : jointed) {
                                                row = new GroupProfileRow();
                                                row.member = contactBundle;
                                                row.viewType = 8;
                                                // A member is matched to the current user by
                                                // comparing numeric userId values.
                                                if (contactBundle.contact.userId.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
                                                    included = true;
                                                    // The current user goes right below the header rows
                                                    joinedRows.add(offset, row);
                                                } else {
                                                    joinedRows.add(row);
                                                }
                                            }
                                            // When the current user is not among the loaded rows
                                            // and the lifecycle is STATE_SUBSCRIBE, a row built
                                            // from the account's own contact, the board's role and
                                            // the JOINED state is inserted at offset. With 50
                                            // joined members, the user not among the first 5 and
                                            // the invite row shown, the section reads: header,
                                            // invite row, the user, 5 members, view-all row.
                                            if (!included && info.subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE) {
                                                row = new GroupProfileRow();
                                                ContactBundle contactBundle = new ContactBundle();
                                                SubscriberSnapshot sc = new SubscriberSnapshot(boardId, UserAccount.getInstance().myContact.userId, info.subscriber.role, SubscriberState.JOINED, true);
                                                contactBundle.contact = UserAccount.getInstance().myContact;
                                                contactBundle.callInfo = sc;
                                                row.viewType = 8;
                                                row.member = contactBundle;
                                                joinedRows.add(offset, row);
                                            }
                                            // Type 9 view-all row, added last and only when the
                                            // joined members were cut to pageSize.
                                            if (hasMore) {
                                                row = new GroupProfileRow();
                                                row.text = Main.appContext.getString(R.string.group_view_all_members);
                                                row.viewType = 9;
                                                joinedRows.add(row);
                                            }
                                        }
                                        // Counted down even when the board was unknown, so call()
                                        // is released.
                                        latch.countDown();
                                        return null;
                                    }
                                });
                            }
                        });
                        return null;
                    }
                });
            }
        });
        // Blocks the pool thread running call() until both chains, which run as separately
        // submitted pool tasks, have counted down.
        latch.await();
        result.addAll(invitedRows);
        result.addAll(joinedRows);
        // The callback runs on the thread that ran call(), after both sections are in result.
        callback.onResult(result);
        return null;
    }
}
