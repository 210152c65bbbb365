package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Sharing a text into the app, from another app's SEND that starts the app and from an
 * external-share link while it runs: the text is sent as given to the chat picked in the share
 * panel, saved messages or a peer's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTextTest {

    @Test
    public void sharedTextsReachThePickedChatAsGiven() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121233302", "Ali");
        Registration.finish(Registration.enterPhone("9121233301"), server.verificationCode("989121233301"), "Sara");
        long me = server.userId("989121233301");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared Note"))).setup();
        MainActivity main = screen.get();
        pick(main, main.getString(R.string.saved_messages));
        assertTrue(waitFor(() -> server.texts(me, me).size() == 1));
        assertEquals("Shared Note", server.texts(me, me).get(0));

        server.sendText(peer, me, "Hi Sara");
        assertTrue(waitFor(() -> ChatManager.getInstance().getMessage(peer) != null));
        share(screen, new Intent(Intent.ACTION_VIEW, Uri.parse("bpn://v1/external-share?body=Hello%20From%20Link")), "Ali");
        assertTrue(waitFor(() -> ((ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail)).conversation.getId() == peer
                && server.texts(me, peer).size() == 1));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        assertEquals("Hello From Link", server.texts(me, peer).get(0));
        assertTrue(waitFor(() -> {
            for (SortableMessage row : chat.messages) {
                if ("Hello From Link".equals(row.message.text)) return true;
            }
            return false;
        }));
    }

    /**
     * Hands the intent to the launcher as another app does; returns the intent it passes on to
     * the main screen.
     */
    static Intent launch(Intent intent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Hands the intent to the launcher while the main screen runs, then picks the titled chat in
     * the share panel; returns the chat screen that takes the share.
     */
    static ChatFragment share(ActivityController<MainActivity> screen, Intent intent, String title) throws InterruptedException {
        screen.newIntent(launch(intent));
        return pick(screen.get(), title);
    }

    /**
     * Picks the titled chat in the share panel that the main screen shows and confirms; returns
     * the chat screen that opens.
     */
    static ChatFragment pick(MainActivity main, String title) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        ChatScreen.pickInForwardPanel(main, title);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        return (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
    }
}
