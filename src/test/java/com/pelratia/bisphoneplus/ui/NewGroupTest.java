/*
 * Registers a user through the Registration helper, opens the new-group panel from the drawer,
 * types a title and fires the toolbar's done item on NewGroupFragment. It then polls
 * BoardManager's board list until the group arrives. It checks the group's title, its type and the
 * user's LEADER role, both in the app's copy and in StubServer's record, and waits for the panel
 * to move on to GroupInviteFragment. Last it switches to the groups tab and waits for the list to
 * bind a single row with the title. App and server state are reached through shared singletons and
 * change on other threads, so each check that depends on them polls with waitFor.
 */
package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.group.GroupCreateMainFragment;
import com.pelratia.bisphoneplus.ui.group.GroupFragment;
import com.pelratia.bisphoneplus.ui.group.GroupInviteFragment;
import com.pelratia.bisphoneplus.ui.group.NewGroupFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import stubs.server.StubServer;

/**
 * The create-a-group job: a registered user names a group on the new-group screen, and the
 * stand-in server and the app's group list both hold it with the user as its leader.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {

    @Test
    public void createsAGroupLedByTheUser() throws Exception {
        StubServer server = StubServer.shared();
        // The server keys a user by the country code 98 followed by the local number that the
        // screen takes, so the two arguments must agree apart from that prefix.
        MainActivity activity = register("989121230001", "9121230001");
        long me = server.userId("989121230001");

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_new_group, 0);
        // Runs the posted drawer action and fragment transaction so that the panel exists before
        // it is looked up.
        ShadowLooper.idleMainLooper();
        GroupCreateMainFragment panel = (GroupCreateMainFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        NewGroupFragment newGroup = (NewGroupFragment) panel.getChildFragmentManager().findFragmentById(R.id.container);
        ((EditText) newGroup.getView().findViewById(R.id.group_name_new_group)).setText("Climbers");
        // Calls the fragment's menu handler directly with the panel toolbar's done item, which
        // starts the creation from the title just entered.
        newGroup.onMenuItemClick(panel.toolbar.getMenu().findItem(R.id.fragment_board_menu_done));

        // A thread-safe list, so the callback can add to it from whichever thread delivers the
        // board list while the polling loop reads it.
        List<SubscriberInfo> groups = new CopyOnWriteArrayList<>();
        assertTrue(Registration.waitFor(() -> {
            // Each poll asks for the list again, and the loop ends once any board has arrived;
            // taking element 0 below relies on the new group being this user's only board.
            BoardManager.getInstance().loadBoardList(result -> groups.addAll(result));
            return !groups.isEmpty();
        }));
        SubscriberInfo group = groups.get(0);
        assertEquals("Climbers", group.getTitle());
        assertEquals(BoardType.GROUP, group.subscriber.boardType);
        assertEquals(SubscriberRole.LEADER, group.subscriber.role);
        // Checks the server's own record of the role, looked up by the board's id and the user id
        // read after registration, not just the app's copy.
        assertEquals(SubscriberRole.LEADER, server.role(group.subscriber.boardId, me));
        // After a successful creation the panel replaces its child with the invite step; waiting
        // for it shows the flow went on past the server's reply.
        assertTrue(Registration.waitFor(() -> panel.getChildFragmentManager().findFragmentById(R.id.container) instanceof GroupInviteFragment));

        ((BottomBar) activity.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_groups).performClick();
        // Runs the tab switch so that the groups fragment and its view exist before they are
        // searched for.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // Rows bind only after the list data loads, so this polls until exactly one row is
        // present.
        assertTrue(Registration.waitFor(() -> list.getChildCount() == 1));
        assertEquals("Climbers", ((TextView) list.getChildAt(0).findViewById(R.id.row_group_name)).getText().toString());
    }

    /**
     * Registers the phone through the registration screens and returns the main screen they open.
     */
    private static MainActivity register(String phone, String number) throws Exception {
        RegistrationActivity activity = Registration.enterPhone(number);
        Intent next = Registration.finish(activity, StubServer.shared().verificationCode(phone), "Sara");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
