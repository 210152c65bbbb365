/*
 * Builds the admin rows of a channel profile. It loads the board's JOINED members from the local
 * store through MemberQuery, reads the cursor on the background pool and appends rows to the list
 * it was given. It then passes that list to the callback; BoardSubscriberManager.loadAdmins
 * submits it with a fresh empty list.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.database.store.MemberQuery;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileItem;

import core.bord.type.SubscriberState;

import java.util.List;
import java.util.concurrent.Callable;

public final class AdminListLoader implements Callable {
    final BoardSubscriberManager manager;
    final long boardId;
    final List items;
    final boolean showAddRow;
    final Callback2 callback;

    public AdminListLoader(BoardSubscriberManager boardSubscriberManager, long boardId, List items, boolean showAddRow, Callback2 callback) {
        this.manager = boardSubscriberManager;
        this.boardId = boardId;
        this.items = items;
        this.showAddRow = showAddRow;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        // call() returns null before any row exists; the filled list reaches the caller only
        // through callback, from a background pool thread.
        MemberQuery.loadMembers(boardId, SubscriberState.JOINED, 0, new CursorCallback() {
            @Override
            public final void onResult(final Cursor cursor) {
                BackgroundTaskExecutor.backgroundPool.submit(new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        List<ContactBundle> admins = MemberQuery.readMembers(cursor);
                        // Row order is one title row of type 2, then the type 3 add row when
                        // showAddRow is set, then one type 4 row per member; two members with
                        // showAddRow false give three rows.
                        if (admins.size() > 0) {
                            ChannelProfileItem item = new ChannelProfileItem();
                            item.text = Main.appContext.getString(R.string.channel_admin);
                            item.type = 2;
                            items.add(item);
                            if (showAddRow) {
                                item = new ChannelProfileItem();
                                item.type = 3;
                                items.add(item);
                            }
                            for (ContactBundle admin : admins) {
                                item = new ChannelProfileItem();
                                item.admin = admin;
                                item.type = 4;
                                items.add(item);
                            }
                        }
                        // Runs even when no members were found, so the callback always gets the
                        // list, which stays empty in that case when it came from loadAdmins.
                        callback.onResult(items);
                        return null;
                    }
                });
            }
        });
        return null;
    }
}
