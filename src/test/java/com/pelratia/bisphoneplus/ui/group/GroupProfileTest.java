/*
 * Creates a group that invites two address-book contacts, of whom only one accepts, and opens its
 * profile from the chat. The profile must show the group's name and two members. The test then
 * waits for the local board's subscriber to gain an expiry value and runs the looper. After that,
 * the profile must list the user as You, the joined member, and the still-invited contact under
 * the pending header.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static com.pelratia.bisphoneplus.ui.group.GroupScreens.find;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.SubscriberState;
import stubs.server.StubServer;

/**
 * The group profile: opened from a group's chat toolbar, it shows the group's name, its member
 * count, each joined member by name and, under their header, the user's pending invitees, also
 * once the members fetched on opening are in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupProfileTest {

    @Test
    public void profileShowsNameCountMembersAndInvitees() throws Exception {
        StubServer server = StubServer.shared();
        long ali = server.addUser("989121232509", "Ali");
        long reza = server.addUser("989121232510", "Reza");
        AddressBook.install("Ali", "09121232509", "Reza", "09121232510");
        MainActivity main = GroupScreens.register("9121232508");
        // Both contacts are picked at the invite step of group creation.
        long bid = GroupScreens.createGroup(main, "Hikers", "Ali", "Reza");
        assertTrue(waitFor(() -> server.membership(bid, reza) == SubscriberState.INVITED));
        // Only one invitee accepts, so the count is two, the user plus that member, and the other
        // stays pending.
        server.accept(ali, bid);
        View chat = GroupScreens.openChat(main);

        View profile = GroupScreens.openProfile(main, chat).getView();
        assertTrue(waitFor(() -> find(profile, "Hikers") != null && find(profile, "2 members") != null));
        // Waits until the locally stored board's subscriber has expiresAt set, then runs posted UI
        // work, so the final check sees the profile after that update.
        assertTrue(waitFor(() -> BoardManager.getInstance().getBoard(bid).subscriber.expiresAt != null));
        ShadowLooper.idleMainLooper();
        // All four texts must be shown together: the user listed as You, the joined member, the
        // pending header and the invitee.
        assertTrue(waitFor(() -> find(profile, "You") != null && find(profile, "Ali") != null
                && find(profile, "Pending invitations") != null && find(profile, "Reza") != null));
    }
}
