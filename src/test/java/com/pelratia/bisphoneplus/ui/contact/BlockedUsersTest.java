/*
 * Blocks Reza from his contact profile and waits for the stub server to record the block. It then
 * closes the contacts panel and walks the drawer to Settings, then Privacy, then the blocked users
 * list. The list must show one row whose name starts with Reza. A long press opens a dialog whose
 * first item unblocks him, after which the server drops the block, the adapter is empty and the
 * empty-view text shows. Each tap is followed by idling the main looper, so the fragment it opens
 * is in place before it is looked up.
 */
package com.pelratia.bisphoneplus.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactProfileFragment;
import com.pelratia.bisphoneplus.ui.settings.BlockedUsersFragment;
import com.pelratia.bisphoneplus.ui.settings.SettingMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The manage-blocked-users job: a contact blocked from their profile is listed under Settings,
 * Privacy, blocked users, and unblocking them there reaches the server and empties the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BlockedUsersTest {

    @Test
    public void listsAndUnblocksABlockedContact() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity activity = ContactScreens.register("989121239060", "9121239060");
        long me = server.userId("989121239060");
        // 989121239001 is the number under which the register step adds Reza to the server.
        long reza = server.userId("989121239001");
        ContactFragment contacts = ContactScreens.openContacts(activity, 4);
        ContactProfileFragment profile = ContactScreens.openProfile(contacts, "Reza Karimi");
        assertTrue(Registration.waitFor(() -> ContactScreens.profileRow(profile, "Block user") != null));
        ContactScreens.profileRow(profile, "Block user").performClick();
        assertTrue(Registration.waitFor(() -> server.blocked(me, reza)));
        ((ContactFragment2) contacts.getParentFragment()).dismiss();
        ShadowLooper.idleMainLooper();

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        ShadowLooper.idleMainLooper();
        SettingMainFragment settings = (SettingMainFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        settings.getView().findViewById(R.id.fragment_setting_main_privacy_relative).performClick();
        ShadowLooper.idleMainLooper();
        settings.getView().findViewById(R.id.fragment_privacy_block_user_relative).performClick();
        ShadowLooper.idleMainLooper();
        // The blocked list is a child of the settings fragment in its container, not a top-level
        // fragment.
        BlockedUsersFragment blocked = (BlockedUsersFragment) settings.getChildFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = blocked.getView().findViewById(R.id.fragment_blocked_user_recyclerView);
        // startsWith matches whether the row shows the server's name Reza or a longer name.
        assertTrue(Registration.waitFor(() -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.blocked_users_row_item_name_textView)).getText().toString().startsWith("Reza")));

        list.getChildAt(0).findViewById(R.id.blocked_users_row_item_relative).performLongClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(Registration.waitFor(() -> !server.blocked(me, reza)));
        // This is checked only once the server no longer holds the block, and by then the adapter
        // must already be empty.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, blocked.getView().findViewById(R.id.fragment_blocked_users_empty_view_text).getVisibility());
    }
}
