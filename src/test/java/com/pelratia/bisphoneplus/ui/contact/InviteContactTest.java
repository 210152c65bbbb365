/*
 * Opens the profile of Omid Farahani, a non-member, and waits for a row titled with his number in
 * full form before tapping the invite row. The next started activity must be a chooser that wraps
 * a send intent carrying the app's invite string as its text.
 */
package com.pelratia.bisphoneplus.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The invite-a-non-member job: a non-member's profile shows their number and an invite row that
 * hands the invite text to the share chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class InviteContactTest {

    @Test
    public void sharesTheInviteText() throws Exception {
        MainActivity activity = ContactScreens.register("989121239040", "9121239040");
        // A handler is registered for the chooser action, so it resolves and the start is
        // recorded.
        ContactScreens.installAppFor(new Intent(Intent.ACTION_CHOOSER));
        ContactProfileFragment profile = ContactScreens.openProfile(ContactScreens.openContacts(activity, 4), "Omid Farahani");
        // The title row is the number, with the address-book form 09121239003 shown as
        // 989121239003.
        assertTrue(Registration.waitFor(() -> ContactScreens.profileRow(profile, "989121239003") != null));

        profile.getView().findViewById(R.id.row_profile_inviteToBisphone).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT, and that intent is checked
        // here.
        Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.setting_profile_message_facebook), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
