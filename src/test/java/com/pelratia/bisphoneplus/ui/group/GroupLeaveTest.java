/*
 * A second user creates a group and invites the registered user, who accepts on opening the chat
 * through GroupScreens. From the group profile, the test picks the first entry of the
 * notifications dialog and waits for the server to record MUTE. It then confirms the leave dialog
 * and waits for the server to record LEFT. The Config gives the device a screen 1000dp tall.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.SubscriberState;
import core.comn.type.MutePolicy;
import stubs.server.StubServer;

/**
 * A member mutes a group from its profile's notifications row and then leaves it from the
 * profile's leave row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupLeaveTest {

    @Test
    public void memberMutesAndLeaves() throws Exception {
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121232514", "Reza");
        MainActivity main = GroupScreens.register("9121232513");
        long me = server.userId("989121232513");
        long bid = server.createGroup(reza, "Hikers");
        server.invite(reza, bid, me);
        // openChat accepts the pending invitation before the profile opens, so the user is a
        // joined member from here on.
        View profile = GroupScreens.openProfile(main, GroupScreens.openChat(main)).getView();

        GroupScreens.row(profile, "Notifications").performClick();
        // The notifications dialog is fetched only after the looper runs; its first list entry
        // must be the one that sets MUTE on the server.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> server.mutePolicy(bid, me) == MutePolicy.MUTE));

        GroupScreens.row(profile, "Leave group").performClick();
        // Runs the looper so the leave confirmation dialog is shown; its positive button makes the
        // user leave.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.membership(bid, me) == SubscriberState.LEFT));
    }
}
