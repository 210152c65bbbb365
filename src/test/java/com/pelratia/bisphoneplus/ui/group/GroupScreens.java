/*
 * Shared UI steps for the group tests; each one drives MainActivity through clicks and polls with
 * Registration.waitFor. register builds a signed-in activity, and createGroup runs the new-group
 * screen and reads the created group's id back from BoardManager. openChat and openProfile move
 * into a group's screens, and find and row locate views by the text they show. Screens shown above
 * the main content are looked up by the empty fragment tag, which top also reads.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.roughike.bottombar.BottomBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The group screens' steps shared by the group job tests: registering, creating a group or
 * joining another user's from its invitation, and opening its chat and profile.
 */
final class GroupScreens {
    /**
     * No instances; every member is static.
     */
    private GroupScreens() {
    }

    /**
     * Requests the verification code for the number with 98 in front, the same form the tests give
     * to addUser and userId.
     */
    static MainActivity register(String number) throws Exception {
        StubServer server = StubServer.shared();
        return Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone(number), server.verificationCode("98" + number), "Sara")).setup().get();
    }

    /**
     * Creates a group led by the user on the new-group screen, invites the named address-book
     * contacts at its invite step (skipped when none) and returns its BID.
     */
    static long createGroup(MainActivity main, String name, String... invitees) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_new_group, 0);
        // Runs the posted transaction so the new-group panel is attached before it is looked up.
        ShadowLooper.idleMainLooper();
        // The new-group panel is added under the empty tag; its current step sits in the panel's
        // child container.
        GroupCreateMainFragment panel = (GroupCreateMainFragment) main.getSupportFragmentManager().findFragmentByTag("");
        NewGroupFragment newGroup = (NewGroupFragment) panel.getChildFragmentManager().findFragmentById(R.id.container);
        ((EditText) newGroup.getView().findViewById(R.id.group_name_new_group)).setText(name);
        // Presses the toolbar's done item by calling the step's menu handler directly.
        newGroup.onMenuItemClick(panel.toolbar.getMenu().findItem(R.id.fragment_board_menu_done));
        // A copy-on-write list, so adds made by the load callback and reads made by the poll can
        // overlap.
        List<SubscriberInfo> groups = new CopyOnWriteArrayList<>();
        assertTrue(waitFor(() -> {
            // Each poll requests the board list again and appends the result. groups.get(0) is
            // then taken as the new group, so the user must have no other board listed first.
            BoardManager.getInstance().loadBoardList(result -> groups.addAll(result));
            return !groups.isEmpty();
        }));
        // With no invitees, the panel is dismissed instead of going through the invite step.
        if (invitees.length == 0) {
            panel.dismiss();
            return groups.get(0).subscriber.boardId;
        }
        // After done, the panel swaps its child container to the invite step.
        assertTrue(waitFor(() -> panel.getChildFragmentManager().findFragmentById(R.id.container) instanceof GroupInviteFragment));
        GroupInviteFragment invite = (GroupInviteFragment) panel.getChildFragmentManager().findFragmentById(R.id.container);
        RecyclerView contacts = invite.getView().findViewById(R.id.group_member_invite_recyclerView);
        for (String invitee : invitees) {
            assertTrue(waitFor(() -> find(contacts, invitee) != null));
            // Clicks the main view of every attached row showing the name, so each row with that
            // name is selected.
            for (int i = 0; i < contacts.getChildCount(); i++) {
                if (find(contacts.getChildAt(i), invitee) != null) contacts.getChildAt(i).findViewById(R.id.group_invite_member_main_view).performClick();
            }
        }
        // Done on the invite step sends the chosen invitations; the id read before the invite step
        // is returned.
        invite.onMenuItemClick(panel.toolbar.getMenu().findItem(R.id.fragment_board_menu_done));
        return groups.get(0).subscriber.boardId;
    }

    /**
     * Opens the only group of the Groups tab; when the user is invited to it, accepts in its chat.
     * Returns the chat screen's view.
     */
    static View openChat(MainActivity main) throws Exception {
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_groups).performClick();
        // Runs the tab switch so the groups fragment is attached before the list is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // Requires exactly one row, so the user must be in, or invited to, a single group.
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) != null));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container_detail).getView();
        // The reply bar is shown only while the user is invited; accepting is awaited until it
        // hides.
        if (root.findViewById(R.id.group_reply_to_invite).isShown()) {
            root.findViewById(R.id.reply_to_invitation_accept).performClick();
            assertTrue(waitFor(() -> !root.findViewById(R.id.group_reply_to_invite).isShown()));
        }
        return root;
    }

    /**
     * Taps the chat's toolbar and returns the group profile it opens.
     */
    static GroupProfileFragment openProfile(MainActivity main, View chat) throws Exception {
        // Tapping the toolbar's parent view opens the profile.
        chat.findViewById(R.id.toolbar_parent).performClick();
        // The profile is added under the empty tag, the same tag top reads.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof GroupProfileFragment));
        return (GroupProfileFragment) main.getSupportFragmentManager().findFragmentByTag("");
    }

    /**
     * The first shown view under root that shows the text, or null.
     */
    static View find(View root, String text) {
        // Searches depth-first in child order and matches only a shown TextView whose whole text
        // equals the given text; hidden views and partial matches are skipped.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The clickable row that shows the text.
     */
    static View row(View root, String text) throws Exception {
        // Waits for the text first, since rows are filled in asynchronously.
        assertTrue(waitFor(() -> find(root, text) != null));
        // Climbs from the matched text to the nearest ancestor with a click listener or
        // long-click, which is the row that handles the tap.
        View row = find(root, text);
        while (!row.hasOnClickListeners() && !row.isLongClickable()) row = (View) row.getParent();
        return row;
    }

    /**
     * The fragment under the empty tag, where overlay screens such as the profile, settings and
     * join sheet are looked up.
     */
    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("");
    }
}
