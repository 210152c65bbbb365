/*
 * Checks that campaign pushes post notifications and that tapping one opens its page. Two campaign
 * pushes are handed straight to the Firebase messaging service, and each title must show up among
 * the posted notifications. Tapping the "Channels" notification must start MainActivity. That
 * intent is then delivered to the running activity through its controller. The activity must then
 * show a WebViewFragment whose URL argument equals the push's "url" field.
 */
package com.pelratia.bisphoneplus.services;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Campaign pushes: each one shows its notification, and a tap on it opens the campaign's page in
 * the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignPushTest {

    /**
     * The notification's title is read from its EXTRA_TITLE extra.
     */
    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aCampaignPushShowsItsNotificationWhichOpensItsPage() throws Exception {
        StubServer server = StubServer.shared();
        // The controller is kept so that the intent fired by the tap can later be delivered to
        // this same activity as a new intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121231420"), server.verificationCode("989121231420"), "Sara")).setup();
        MainActivity main = controller.get();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is only created, not started, and each RemoteMessage is passed to
        // onMessageReceived directly.
        FirebaseReceiveMessageService push = Robolectric.buildService(FirebaseReceiveMessageService.class).create().get();

        push.onMessageReceived(new RemoteMessage(server.campaignPush(1)));
        assertTrue(waitFor(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> "Welcome".equals(title(n)))));
        push.onMessageReceived(new RemoteMessage(server.campaignPush(2)));
        assertTrue(waitFor(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> "Channels".equals(title(n)))));

        Notification channels = shadowOf(manager).getAllNotifications().stream().filter(n -> "Channels".equals(title(n))).findFirst().get();
        // Clearing earlier started activities ensures the next one read back comes from the
        // notification's content intent.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        channels.contentIntent.send();
        // The content intent starts the activity only once the main looper has run.
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // newIntent hands the tap's intent to the existing activity instead of building a second
        // one.
        controller.newIntent(open);
        assertTrue(waitFor(() -> page(main) != null));
        // The fragment's URL argument, stored under "webViewFragmentKeyURL", must equal the url
        // field of the second push.
        assertEquals(server.campaignPush(2).get("url"), page(main).getArguments().getString("webViewFragmentKeyURL"));
    }

    /**
     * Returns the first WebViewFragment among the activity's fragments, or null while none has
     * been added yet. That null lets waitFor poll until the page appears.
     */
    private static WebViewFragment page(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) return (WebViewFragment) f;
        }
        return null;
    }
}
