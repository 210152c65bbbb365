/*
 * Registers a user, has the stub server send two texts from a contact, and checks the
 * notifications and their intents. The first is swiped away through its delete intent. The second
 * must show only its own text under the sender's name, and tapping it must open the chat. notified
 * and shown are lookups that the test polls through waitFor as the app updates asynchronously.
 */
package com.pelratia.bisphoneplus.notification;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Chat notifications: a swipe drops the texts it showed, so the next one shows only the new
 * text under the sender's name once the app knows it, and a tap opens the sender's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The shown notification that holds the text in its title, text or lines, or null.
     */
    private static Notification notified(String text) {
        for (Notification notification : shadowOf(manager()).getAllNotifications()) {
            for (String key : notification.extras.keySet()) {
                Object value = notification.extras.get(key);
                // Array extras, such as the lines of a multi-line style, are searched item by
                // item; any other value is treated as a single item.
                Object[] values = value instanceof Object[] ? (Object[]) value : new Object[]{value};
                for (Object item : values) {
                    // Matches by substring and returns the first matching notification in the
                    // manager's list.
                    if (item instanceof CharSequence && item.toString().contains(text)) return notification;
                }
            }
        }
        return null;
    }

    /**
     * Whether a shown view under root shows the text.
     */
    private static boolean shown(View root, String text) {
        // isShown needs the view and all its ancestors to be visible, so hidden text does not
        // count; the match here is on the whole text.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shown(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aSwipeDropsTheShownTextsAndATapOpensTheChat() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121231431", "Omid");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121231430"), server.verificationCode("989121231430"), "Sara")).setup();
        MainActivity main = controller.get();
        long me = server.userId("989121231430");

        server.sendText(omid, me, "Are you there?");
        assertTrue(waitFor(() -> notified("Are you there?") != null));
        // Fires the same intent the system sends on a swipe, then lets the main looper process it.
        notified("Are you there?").deleteIntent.send();
        ShadowLooper.idleMainLooper();
        // Waits until the sender's name is visible in the app, so the next notification can be
        // titled with it.
        assertTrue(waitFor(() -> shown(main.getWindow().getDecorView(), "Omid")));
        server.sendText(omid, me, "See you at six");
        assertTrue(waitFor(() -> notified("See you at six") != null));
        assertNull(notified("Are you there?"));
        // The notification holding the new text must be the same one that shows the sender's name.
        assertTrue(waitFor(() -> notified("See you at six") == notified("Omid")));

        // Earlier started activities are cleared so that the next one read is the one the tap
        // starts.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        notified("See you at six").contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The started intent is handed to the running activity here, because Robolectric does not
        // deliver it by itself.
        controller.newIntent(open);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
    }
}
