/*
 * Checks that a missed call and a group invitation each post a notification whose text the user
 * can see. The test registers a user with the stub server and waits for the connection to reach
 * SYNCED. It then records each event on the server side. For each event it polls shownTexts, which
 * flattens every posted notification's extras into one string, until the expected formatted string
 * appears.
 */
package com.pelratia.bisphoneplus.notification;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The notifications other than messages: a missed call from a contact and a group invitation
 * each show their own (a joined contact's is in ContactSyncTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherNotificationsTest {

    /**
     * The texts that the shown notifications carry in their extras, their lines included, one
     * extra a line.
     */
    public static String shownTexts(Context context) {
        // Robolectric's shadow NotificationManager keeps every posted notification, so the result
        // covers all notifications shown in this run, not only the latest one.
        StringBuilder texts = new StringBuilder();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            for (String key : notification.extras.keySet()) {
                Object value = notification.extras.get(key);
                // Array extras such as line lists are turned into "[a, b]" text so a substring
                // search can reach their lines. Any other value goes through append(Object), so a
                // null extra adds "null".
                texts.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append('\n');
            }
        }
        return texts.toString();
    }

    @Test
    public void aMissedCallAndAGroupInvitationNotify() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121231481", "Omid");
        AddressBook.install("Omid", "09121231481");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone("9121231480"),
                server.verificationCode("989121231480"), "Sara")).setup().get();
        long me = server.userId("989121231480");
        // The call and the invitation below are recorded only after the client reports SYNCED.
        assertTrue(waitFor(() -> NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED));

        // The expected text is the call_notification_missed_from string formatted with "Omid".
        // That is both the server name and the installed contact name.
        server.recordCall(omid, "989121231480", false, 0);
        assertTrue(waitFor(() -> shownTexts(main).contains(main.getString(R.string.call_notification_missed_from, "Omid"))));

        // Omid creates the group and invites this user. The expected text carries the group name.
        long hikers = server.createGroup(omid, "Hikers");
        server.invite(omid, hikers, me);
        assertTrue(waitFor(() -> shownTexts(main).contains(main.getString(R.string.notification_group_invitation, "Hikers"))));
    }
}
