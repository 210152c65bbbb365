/*
 * The group leader invites an address-book contact from the profile's invite screen and confirms.
 * The test then waits for the server to mark the contact invited and for the profile to list them.
 * After the invitee accepts and a third member joins, the leader long-presses the invitee's member
 * row three times. These presses promote the invitee to ADMIN, demote them back to MEMBER and
 * remove them. The memberAction helper locates and long-presses the row each time. A text from the
 * remaining member must still reach the leader's open chat.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static com.pelratia.bisphoneplus.ui.group.GroupScreens.find;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;
import stubs.server.StubServer;

/**
 * Inviting and managing members from the group profile: the leader invites an address-book
 * contact from the profile's invite row, sees the pending invitation, and once the contact has
 * joined promotes, demotes and removes them from their member row; a text another member posts
 * after the removal shows in the leader's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupMembersTest {

    @Test
    public void leaderInvitesPromotesDemotesAndKicks() throws Exception {
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121232512", "Reza");
        // The address-book number matches the server user's, so the invite screen can offer this
        // contact.
        AddressBook.install("Reza", "09121232512");
        MainActivity main = GroupScreens.register("9121232511");
        long bid = GroupScreens.createGroup(main, "Climbers");
        View chat = GroupScreens.openChat(main);
        View profile = GroupScreens.openProfile(main, chat).getView();

        GroupScreens.row(profile, "Invite members").performClick();
        assertTrue(waitFor(() -> GroupScreens.top(main) instanceof SingleInviteFragment));
        RecyclerView contacts = GroupScreens.top(main).getView().findViewById(R.id.group_member_invite_recyclerView);
        assertTrue(waitFor(() -> find(contacts, "Reza") != null));
        // Clicks the main view of every attached row that shows the name, since the text view
        // itself is not the click target.
        for (int i = 0; i < contacts.getChildCount(); i++) {
            if (find(contacts.getChildAt(i), "Reza") != null) contacts.getChildAt(i).findViewById(R.id.group_invite_member_main_view).performClick();
        }
        // Runs the looper so the invite confirmation dialog exists; its positive button sends the
        // invitation.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.membership(bid, reza) == SubscriberState.INVITED));
        // The invitee is shown on the profile while still only invited.
        assertTrue(waitFor(() -> find(profile, "Reza") != null));

        // The invitee accepts, then invites a third user who also accepts, giving three members:
        // the leader, the invitee and the third user.
        server.accept(reza, bid);
        long omid = server.addUser("989121232519", "Omid");
        server.invite(reza, bid, omid);
        server.accept(omid, bid);
        assertTrue(waitFor(() -> find(profile, "3 members") != null));
        memberAction(profile, "Reza");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> server.role(bid, reza) == SubscriberRole.ADMIN));
        memberAction(profile, "Reza");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.role(bid, reza) == SubscriberRole.MEMBER));
        memberAction(profile, "Reza");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> server.membership(bid, reza) == SubscriberState.KICKED));
        // Posted by the member who remains after the removal, and expected in the leader's chat
        // that is still open.
        server.publishText(omid, bid, "Reza is out");
        assertTrue(waitFor(() -> find(chat.findViewById(R.id.fragment_chat_listView), "Reza is out") != null));
    }

    /**
     * Runs pending UI work and waits for the name to show. It then climbs from that text to the
     * nearest long-clickable ancestor and long-presses it. Finally it runs the looper so the
     * resulting dialog can be fetched as the latest one.
     */
    private static void memberAction(View profile, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        assertTrue(waitFor(() -> find(profile, name) != null));
        View row = find(profile, name);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        ShadowLooper.idleMainLooper();
    }
}
