/*
 * The leader of a new group works through the group's profile and the screens it opens. The test
 * edits the group's name and description and turns on the members' edit permission in the
 * settings. It then closes the group and reopens it from a fresh settings screen. Each step waits
 * for the server's stored board to change. Last, the test copies the invite link to the clipboard
 * and has it regenerated. Settings are reopened through openSettings each time, so each screen is
 * built from the current state.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static com.pelratia.bisphoneplus.ui.group.GroupScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.BoardState;
import stubs.server.StubServer;

/**
 * A group's leader manages it from its profile: edits its name and description, lets members
 * edit its info in the settings,
 * closes it and, from the same open profile, reopens it; then copies its invite link and
 * regenerates it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupSettingsTest {

    @Test
    public void leaderEditsSetsPermissionsClosesReopensAndSharesTheLink() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = GroupScreens.register("9121232510");
        long bid = GroupScreens.createGroup(main, "Climbers");
        View profile = GroupScreens.openProfile(main, GroupScreens.openChat(main)).getView();

        // The settings row appearing shows that the profile has loaded the leader's options.
        assertTrue(waitFor(() -> find(profile, "Group settings") != null));
        GroupProfileFragment profileScreen = (GroupProfileFragment) GroupScreens.top(main);
        // Calls the profile's menu handler directly with the edit item from its toolbar.
        profileScreen.onMenuItemClick(profileScreen.groupToolbar.getMenu().findItem(R.id.group_profile_menu_edit));
        assertTrue(waitFor(() -> GroupScreens.top(main) instanceof EditGroupFragment));
        EditGroupFragment edit = (EditGroupFragment) GroupScreens.top(main);
        ((EditText) edit.getView().findViewById(R.id.group_name_edit_group)).setText("Climbers club");
        ((EditText) edit.getView().findViewById(R.id.description_edit_group)).setText("Weekend climbs");
        // Done is pressed by passing the edit toolbar's done item to the screen's handler.
        edit.onMenuItemClick(((android.support.v7.widget.Toolbar) edit.getView().findViewById(R.id.toolbar_edit_group))
                .getMenu().findItem(R.id.fragment_board_menu_done));
        // Both the name and the description must be stored on the server before moving on.
        assertTrue(waitFor(() -> "Climbers club".equals(server.board(bid).info.name)
                && "Weekend climbs".equals(server.board(bid).info.description)));
        // The new description must then be shown on the still-open profile.
        assertTrue(waitFor(() -> find(profile, "Weekend climbs") != null));
        GroupSettingFragment settings = openSettings(main, profile);
        ((SwitchCompat) settings.getView().findViewById(R.id.edit_group_info_switch)).setChecked(true);
        settings.onMenuItemClick(((android.support.v7.widget.Toolbar) settings.getView().findViewById(R.id.toolbar_group_setting))
                .getMenu().findItem(R.id.fragment_board_menu_done));
        // The switch reaches the server only after done, where it is stored as the members' edit
        // permission.
        assertTrue(waitFor(() -> Boolean.TRUE.equals(server.board(bid).membersPermissions.edit)));

        // A fresh settings screen is opened for the close action.
        settings = openSettings(main, profile);
        // The action button opens a confirmation dialog whose positive button closes the group.
        settings.getView().findViewById(R.id.fragment_group_setting_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the server state and the local board lifecycle must read closed, so the settings
        // reopened below start from the closed state.
        assertTrue(waitFor(() -> server.board(bid).conf.state == BoardState.CLOSE
                && BoardManager.getInstance().getBoard(bid).subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_CLOSED));
        // Dismissed and reopened from the same profile, so the action label is rebuilt from the
        // closed state.
        settings.dismiss();
        settings = openSettings(main, profile);
        // The action button's label now offers reopening, and the same button with its
        // confirmation reopens the group.
        assertEquals("Reopen group", ((TextView) settings.getView().findViewById(R.id.fragment_group_setting_action)).getText().toString());
        settings.getView().findViewById(R.id.fragment_group_setting_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.board(bid).conf.state == BoardState.OPEN));
        settings.dismiss();
        // Runs the dismissal so the profile rows are reachable again before the link row is
        // tapped.
        ShadowLooper.idleMainLooper();

        GroupScreens.row(profile, "Invite link").performClick();
        // Waits until the server holds a link and the dialog shows exactly that text.
        assertTrue(waitFor(() -> server.groupLink(bid) != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), server.groupLink(bid)) != null));
        String link = server.groupLink(bid);
        AlertDialog linkDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button copies the link to the clipboard.
        linkDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The negative button asks to regenerate, through a confirmation dialog whose positive
        // button does it.
        linkDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's link must differ from the one copied earlier.
        assertTrue(waitFor(() -> !link.equals(server.groupLink(bid))));
    }

    /**
     * Runs pending work so earlier dismissals are finished, taps the settings row and waits for
     * the settings screen under the empty tag. It then asserts that the screen's view has been
     * created before returning it.
     */
    private static GroupSettingFragment openSettings(MainActivity main, View profile) throws Exception {
        ShadowLooper.idleMainLooper();
        GroupScreens.row(profile, "Group settings").performClick();
        assertTrue(waitFor(() -> GroupScreens.top(main) instanceof GroupSettingFragment));
        GroupSettingFragment settings = (GroupSettingFragment) GroupScreens.top(main);
        assertNotNull(settings.getView());
        return settings;
    }
}
