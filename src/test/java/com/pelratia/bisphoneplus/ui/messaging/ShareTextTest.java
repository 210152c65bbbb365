package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.SplashScreen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Sharing a text into the app, from another app's SEND and from an external-share link: the text
 * is sent as given to the chat picked in the share panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTextTest {

    @Test
    public void sharedTextsReachThePickedChatAsGiven() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121233302", "Ali");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121233301"), server.verificationCode("989121233301"), "Sara")).setup();
        long me = server.userId("989121233301");
        server.sendText(peer, me, "Hi Sara");

        ChatFragment chat = share(screen, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared Note"), "Ali");
        assertTrue(waitFor(() -> chat.conversation.getId() == peer && server.texts(me, peer).size() == 1));
        ChatFragment linked = share(screen, new Intent(Intent.ACTION_VIEW, Uri.parse("bpn://v1/external-share?body=Hello%20From%20Link")), "Ali");
        assertTrue(waitFor(() -> server.texts(me, peer).size() == 2));
        assertEquals(Arrays.asList("Shared Note", "Hello From Link"), server.texts(me, peer));
        assertTrue(waitFor(() -> {
            for (SortableMessage row : linked.messages) {
                if ("Hello From Link".equals(row.message.text)) return true;
            }
            return false;
        }));
    }

    /**
     * Hands the intent to the launcher as another app does, picks the titled chat in the share
     * panel that the main screen opens and confirms; returns the chat screen that opens.
     */
    static ChatFragment share(ActivityController<MainActivity> screen, Intent intent, String title) throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        MainActivity main = screen.get();
        screen.newIntent(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        ChatScreen.pickInForwardPanel(main, title);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        return (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
    }
}
