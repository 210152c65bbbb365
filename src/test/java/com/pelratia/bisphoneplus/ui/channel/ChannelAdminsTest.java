/*
 * Runs the add-admin and remove-admin flow against the shared StubServer. Omid is added both on
 * the server and to the address book, then Sara registers and creates a channel with
 * ChannelScreens, and the chat toolbar opens its profile. The channel's board id is read by
 * submitting AwaitBoardsTask repeatedly until its callback has filled a list. That id is then used
 * to ask the server for Omid's role after each step. The profile row whose view type is 3 opens
 * the SingleInviteFragment picker, where choosing Omid and confirming makes him ADMIN. A long
 * press on his profile row and another confirmation make him MEMBER again and remove the row.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.messaging.AwaitBoardsTask;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;
import com.pelratia.bisphoneplus.ui.group.SingleInviteFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.SubscriberRole;
import stubs.server.StubServer;

/**
 * Adding and removing a channel admin: the owner picks a contact from the profile's add-admin
 * row and confirms, the server makes the contact an admin and the profile lists the contact; a
 * long press on that row and a confirmation make the contact a plain follower again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class ChannelAdminsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void promotesAndDemotesAContact() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232622", "Omid");
        AddressBook.install("Omid", "09121232622");
        MainActivity main = ChannelScreens.register("9121232621", "Sara");
        ChannelScreens.createChannel(main, "Hikers").findViewById(R.id.toolbar_parent).performClick();
        List<SubscriberInfo> channels = new CopyOnWriteArrayList<>();
        // Each poll submits a fresh task, and its callback runs on the background pool. The
        // CopyOnWriteArrayList lets that thread add results while the polling lambda reads the
        // list. Several tasks may add results, but only the first entry is used.
        assertTrue(waitFor(() -> {
            BackgroundTaskExecutor.backgroundPool.submit(new AwaitBoardsTask(BoardManager.getInstance(),
                    result -> channels.addAll((List<SubscriberInfo>) result)));
            return !channels.isEmpty();
        }));
        long bid = channels.get(0).subscriber.boardId;

        assertTrue(waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ChannelProfileFragment)));
        Fragment profile = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ChannelProfileFragment).findFirst().get();
        RecyclerView rows = profile.getView().findViewById(R.id.fragment_channel_profile_recycler_view);
        // The profile's rows bind after its data arrives, so the wait covers a row of type 3 that
        // is not there yet.
        assertTrue(waitFor(() -> ofType(rows, 3) != null));
        ofType(rows, 3).performClick();
        // Idling the looper commits the child fragment transaction before the picker is looked up
        // in the profile's child fragment manager.
        ShadowLooper.idleMainLooper();
        Fragment picker = profile.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof SingleInviteFragment).findFirst().get();
        RecyclerView contacts = picker.getView().findViewById(R.id.group_member_invite_recyclerView);
        assertTrue(waitFor(() -> ChannelScreens.row(contacts, "Omid") != null));
        // The click goes to the row's inner main view, not to the row itself.
        ChannelScreens.row(contacts, "Omid").findViewById(R.id.group_invite_member_main_view).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The promotion is checked on the server by board id and user id, not only in the UI.
        assertTrue(waitFor(() -> server.role(bid, omid) == SubscriberRole.ADMIN));

        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Omid") != null));
        // A long press on Omid's profile row starts the demotion, which the following dialog
        // confirms.
        ChannelScreens.row(rows, "Omid").performLongClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.role(bid, omid) == SubscriberRole.MEMBER));
        // After demotion, no attached profile row shows Omid any more.
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Omid") == null));
    }

    /**
     * Scans only attached children and returns the first whose view holder has the given item view
     * type, or null.
     */
    private static View ofType(RecyclerView rows, int type) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildViewHolder(rows.getChildAt(i)).getItemViewType() == type) return rows.getChildAt(i);
        }
        return null;
    }
}
