/*
 * Drives a channel owner's settings and edit screens against the shared stub server and reads the
 * saved board back from that server. The single test runs in two phases, and their order matters.
 * In the first, the settings form is saved while the channel's info is incomplete. In the second,
 * the edit form fills that info in, and a fresh settings form is opened to turn discoverable on
 * again. The server's board is checked after each save through the id taken right after the
 * profile opens.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * A channel's settings: while the channel has no description, @id or category, turning
 * discoverable on is refused and turned back off, and the lock alone is saved; once the edit
 * screen has filled them in, discoverable is saved too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class ChannelSettingsTest {

    @Test
    public void discoverableNeedsCompleteInfo() throws Exception {
        StubServer server = StubServer.shared();
        // Another user's discoverable channel in Science is created first; the category picker
        // later waits for a Science row to appear before choosing it.
        server.createChannel(server.addUser("989121232761", "Omid"), "Stargazers", "stargazers", true, "Science");
        MainActivity main = ChannelScreens.register("9121232762", "Sara");
        ChannelProfileFragment profile = ChannelScreens.ownProfile(main, "Hikers");
        // bid is read once and used in both phases to look the board up on the server.
        long bid = ChannelScreens.firstChannel();

        View settings = ChannelScreens.settingsForm(profile);
        SwitchCompat discoverable = settings.findViewById(R.id.fragment_channel_setting_discover_switch);
        discoverable.setChecked(true);
        // Idling the main looper lets the refusal dialog show before getLatestDialog reads it; its
        // positive button then closes it.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The switch must have been turned back off, so the Done below only carries the lock
        // change.
        assertFalse(discoverable.isChecked());
        ((SwitchCompat) settings.findViewById(R.id.fragment_channel_setting_lock_switch)).setChecked(true);
        ((Toolbar) settings.findViewById(R.id.toolbar_channel_setting)).getMenu().performIdentifierAction(R.id.fragment_board_menu_done, 0);
        // waitFor polls until the lock is on the server; discoverable is checked only after that,
        // since the same Done sends both.
        assertTrue(waitFor(() -> server.board(bid).conf.lockedContent));
        assertFalse(server.board(bid).conf.isDiscoverable);

        // The edit screen is opened from the same profile, independently of the settings view held
        // above.
        View form = ChannelScreens.editForm(profile);
        ((EditText) form.findViewById(R.id.fragment_edit_channel_description)).setText("Weekend trails");
        ((EditText) form.findViewById(R.id.fragment_edit_channel_public_id)).setText("hikers");
        form.findViewById(R.id.fragment_channel_setting_category).performClick();
        // The picker fills its list asynchronously, so the wait needs both the dialog's list and a
        // Science row in it before the row is clicked.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_recycler_view) != null
                && ChannelScreens.row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_recycler_view), "Science") != null));
        ChannelScreens.row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_recycler_view), "Science").performClick();
        ChannelScreens.save(form);
        // The profile showing @hikers and Science confirms the edit was saved before settings is
        // opened again.
        assertTrue(waitFor(() -> ChannelScreens.find(profile.getView(), "@hikers") != null && ChannelScreens.find(profile.getView(), "Science") != null));

        // settings is reassigned to a newly opened form, which starts from the channel's now
        // complete info.
        settings = ChannelScreens.settingsForm(profile);
        ((SwitchCompat) settings.findViewById(R.id.fragment_channel_setting_discover_switch)).setChecked(true);
        ((Toolbar) settings.findViewById(R.id.toolbar_channel_setting)).getMenu().performIdentifierAction(R.id.fragment_board_menu_done, 0);
        assertTrue(waitFor(() -> server.board(bid).conf.isDiscoverable));
        // The lock saved in the first phase still holds after the second save.
        assertTrue(server.board(bid).conf.lockedContent);
    }
}
