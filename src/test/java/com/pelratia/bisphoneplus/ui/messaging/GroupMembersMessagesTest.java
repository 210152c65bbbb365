/*
 * Checks what another member's activity looks like in a group chat. Another user creates a group
 * and invites the registered user, who opens it from the Groups tab and accepts through the
 * banner. A text that member then publishes must show in a row that also holds the sender's name.
 * Tapping the row's sender avatar opens a ContactFragment2, which is dismissed again. A third user
 * being invited and joining, then leaving, must each add an action row with the matching text. The
 * row and holds helpers search the bound rows by visible text.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.ui.group.GroupFragment;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Other members in a group's chat: once the user joins, another member's text shows with its
 * sender's name, the sender's avatar opens their contact card, and a member joining and leaving
 * show as action rows.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersMessagesTest {

    @Test
    public void othersMessagesAndActionsShow() throws Exception {
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121232506", "Reza");
        long leila = server.addUser("989121232507", "Leila");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232505"), server.verificationCode("989121232505"), "Sara")).setup().get();
        long bid = server.createGroup(reza, "Hikers");
        server.invite(reza, bid, server.userId("989121232505"));

        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_groups).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container_detail).getView();
        assertTrue(waitFor(() -> root.findViewById(R.id.group_reply_to_invite).isShown()));
        root.findViewById(R.id.reply_to_invitation_accept).performClick();
        // The banner is waited out of view before any text is published, so the accept has gone
        // through first.
        assertTrue(waitFor(() -> !root.findViewById(R.id.group_reply_to_invite).isShown()));

        server.publishText(reza, bid, "Salam hikers");
        RecyclerView rows = root.findViewById(R.id.fragment_chat_listView);
        // The same row must carry both the text and the sender's name; row returns null until it
        // is bound, hence the null check before holds.
        assertTrue(waitFor(() -> row(rows, "Salam hikers") != null && holds(row(rows, "Salam hikers"), "Reza")));
        row(rows, "Salam hikers").findViewById(R.id.group_sender_avatar).performClick();
        // The contact card is found under an empty tag; it is dismissed before the member events,
        // leaving the chat in front.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof ContactFragment2));
        ((ContactFragment2) main.getSupportFragmentManager().findFragmentByTag("")).dismiss();

        server.invite(reza, bid, leila);
        server.accept(leila, bid);
        // The action row text joins inviter and invitee names, so a member invited by the group's
        // creator reads "Reza invited Leila".
        assertTrue(waitFor(() -> row(rows, "Reza invited Leila") != null));
        server.leave(leila, bid);
        // Leaving after joining adds a second action row; earlier rows stay, so each wait looks
        // for its own text.
        assertTrue(waitFor(() -> row(rows, "Leila left the group") != null));
    }

    /**
     * Returns the first laid-out row whose view tree shows the text, or null; rows scrolled off
     * and not bound are never seen.
     */
    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (holds(rows.getChildAt(i), text)) return rows.getChildAt(i);
        }
        return null;
    }

    /**
     * Recursive search: a TextView counts only if it is shown and its text equals the argument
     * exactly; any other non-group view gives false.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) return view.isShown() && text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
