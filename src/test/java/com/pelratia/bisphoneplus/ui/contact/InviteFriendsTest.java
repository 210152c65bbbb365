/*
 * Drives the invite screen from the navigation drawer and checks each row's outgoing intent
 * against one shared invite string. The test registers a user, opens the invite fragment and reads
 * the rows from the child fragment in its container. It then clicks the share, mail, SMS and tweet
 * rows in turn. Before each click it registers a handler for the expected intent with the shadow
 * package manager, so the row finds an app. The share row is clicked once with no handler, to
 * reach the toast path. Started activities are read back one at a time from the activity's shadow.
 */
package com.pelratia.bisphoneplus.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.settings.InviteFriendsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Inviting friends from the drawer: the mail and SMS rows hand the invite text to the mail and
 * SMS apps, the share row to the Facebook app (a toast says when there is none), and the Twitter
 * row opens the tweet link with the text.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void handsTheInviteToMailSmsShareAndLink() throws Exception {
        // The same shared server both issues the verification code that Registration.finish needs
        // and answers the app once it is signed in.
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(
                Registration.enterPhone("9121233011"), server.verificationCode("989121233011"), "Sara")).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.invite_friends, 0);
        // Runs the posted fragment transaction so the invite fragment is attached before the
        // fragment list is searched.
        ShadowLooper.idleMainLooper();
        Fragment invite = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InviteFriendsFragment).findFirst().get();
        // The clickable rows sit in the child fragment placed in R.id.container, not in the invite
        // fragment's own view.
        View rows = invite.getChildFragmentManager().findFragmentById(R.id.container).getView();
        // The one string every row must pass on, whether as EXTRA_TEXT, as sms_body or as the
        // tweet link's text parameter.
        String text = main.getString(R.string.setting_profile_message_facebook);
        // Drops activities started during setup, so each getNextStartedActivity below returns only
        // what the following click started.
        shadowOf(main).clearNextStartedActivities();

        rows.findViewById(R.id.fragment_setting_invite_facebook_relative).performClick();
        ShadowLooper.idleMainLooper();
        // No app resolves a plain-text ACTION_SEND yet, so the click starts nothing and shows the
        // not-found toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.setting_toast_profile_facebook_not_found), ShadowToast.getTextOfLatestToast());
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.applicationInfo = new ApplicationInfo();
        // The package is set on both the activity info and its application info; the component
        // asserted below is built from this package and the activity name.
        facebook.activityInfo.packageName = facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        // The handler is registered only for ACTION_SEND with type text/plain, which is the intent
        // the share row must resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        rows.findViewById(R.id.fragment_setting_invite_facebook_relative).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.facebook.katana", facebook.activityInfo.name), share.getComponent());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        // Makes an app resolve the mailto: SENDTO intent, so the mail row's click has somewhere to
        // go.
        ContactScreens.installAppFor(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        rows.findViewById(R.id.fragment_setting_invite_email_relative).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        ContactScreens.installAppFor(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
        rows.findViewById(R.id.fragment_setting_invite_sms_relative).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        // The SMS row carries the text under the sms_body extra rather than EXTRA_TEXT.
        assertEquals(text, sms.getStringExtra("sms_body"));

        // The expected link is built with Uri.encode, so spaces and other reserved characters in
        // the text are escaped in the query.
        Uri tweet = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text));
        ContactScreens.installAppFor(new Intent(Intent.ACTION_VIEW, tweet));
        rows.findViewById(R.id.fragment_setting_invite_tweeter_relative).performClick();
        // Only the decoded text parameter is compared, so it must equal the invite string whatever
        // escaping the row applied.
        assertEquals(text, shadowOf(main).getNextStartedActivity().getData().getQueryParameter("text"));
    }
}
