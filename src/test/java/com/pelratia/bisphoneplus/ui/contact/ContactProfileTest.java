/*
 * Opens Reza Karimi's profile from Contacts and checks the name shown. It then taps Block user and
 * waits for two effects: the stub server records the block and the same row now reads Unblock
 * user. Popping the panel's back stack returns to the list, and a profile opened again must also
 * show Unblock user.
 */
package com.pelratia.bisphoneplus.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * The view-a-contact's-profile job: a member's row on the Contacts screen opens the profile with
 * the name and the action rows, and Block blocks the member on the server and relabels the row, as the profile
 * shows it when opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ContactProfileTest {

    @Test
    public void showsAMemberAndBlocksThem() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity activity = ContactScreens.register("989121239030", "9121239030");
        ContactFragment contacts = ContactScreens.openContacts(activity, 4);
        ContactProfileFragment profile = ContactScreens.openProfile(contacts, "Reza Karimi");
        TextView name = profile.getView().findViewById(R.id.contact_profile_name);
        assertEquals("Reza Karimi", name.getText().toString());
        // The action rows are waited for rather than read at once, since they may fill in after
        // the profile shows.
        assertTrue(Registration.waitFor(() -> ContactScreens.profileRow(profile, "Block user") != null));

        ContactScreens.profileRow(profile, "Block user").performClick();
        long me = server.userId("989121239030");
        long reza = server.userId("989121239001");
        assertTrue(Registration.waitFor(() -> server.blocked(me, reza)));
        assertTrue(Registration.waitFor(() -> ContactScreens.profileRow(profile, "Unblock user") != null));

        // This returns to the contacts list, whose row openProfile taps next.
        contacts.getParentFragment().getChildFragmentManager().popBackStack();
        ContactProfileFragment again = ContactScreens.openProfile(contacts, "Reza Karimi");
        // The reopened profile must carry the Unblock label too, not just the one that was tapped.
        assertTrue(Registration.waitFor(() -> ContactScreens.profileRow(again, "Unblock user") != null));
    }
}
