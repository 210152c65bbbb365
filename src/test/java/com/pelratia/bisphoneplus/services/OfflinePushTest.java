/*
 * Registers a user, drops the emulated network until the server no longer counts the session as
 * connected, and has a second server user send two texts. The server queues each text as an
 * offline push payload. The test replays these payloads one by one through the Firebase message
 * service, built directly. It passes once both texts are among the texts shown in the chat
 * notification, so the only path for the texts is push, then service, then notification.
 */
package com.pelratia.bisphoneplus.services;

import static com.pelratia.bisphoneplus.notification.OtherNotificationsTest.shownTexts;
import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pelratia.bisphoneplus.core.ConnectionTest;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Message pushes: texts sent while the app has no network reach it as pushes, and each shows in
 * the chat notification.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePushTest {

    @Test
    public void textsPushedWhileOfflineShowInTheChatNotification() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121231471", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone("9121231470"),
                server.verificationCode("989121231470"), "Sara")).setup().get();
        long me = server.userId("989121231470");
        // Waits until the server holds a push token for this number, so the token has been sent
        // before the connection goes away.
        assertTrue(waitFor(() -> server.pushTokens("989121231470").get(0) != null));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drops the active network through the connection test helper. The wait below then makes
        // sure the texts that follow cannot arrive over the open session.
        ConnectionTest.setNetwork(null, connectivity.getActiveNetwork());
        assertTrue(waitFor(() -> !server.connected("989121231470")));
        server.sendText(omid, me, "Are you awake?");
        server.sendText(omid, me, "Call me back");
        // Each text sent while disconnected is queued as one push payload, so the two sends must
        // give exactly two.
        assertEquals(2, server.offlinePushes("989121231470").size());

        // The service is created directly, not started by a real push. Each payload map is wrapped
        // in a RemoteMessage and handed to onMessageReceived in the order the server queued it.
        FirebaseReceiveMessageService push = Robolectric.buildService(FirebaseReceiveMessageService.class).create().get();
        for (Map<String, String> data : server.offlinePushes("989121231470")) {
            push.onMessageReceived(new RemoteMessage(data));
        }
        // Both texts must be shown; a notification holding only the latest text fails the check.
        assertTrue(waitFor(() -> shownTexts(main).contains("Are you awake?") && shownTexts(main).contains("Call me back")));
    }
}
