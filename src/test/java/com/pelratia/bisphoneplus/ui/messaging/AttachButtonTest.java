/*
 * Registers a user who has one incoming text, opens that chat and taps the attach button, checking
 * that the options panel lands in the chat's child container. Back then removes the panel, and a
 * second tap must bring it back, so the button still works after the panel was closed.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The attach button: its panel opens, closes with back, and opens again on the next tap.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachButtonTest {

    @Test
    public void attachPanelOpensAgainAfterClosing() throws Exception {
        StubServer server = StubServer.shared();
        // A peer's text gives the new user a chat to open.
        long omid = server.addUser("989121232392", "Omid");
        // The intent returned by finishing registration starts the main activity already
        // registered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232391"), server.verificationCode("989121232391"), "Sara")).setup().get();
        long me = server.userId("989121232391");
        server.sendText(omid, me, "Salam");
        ChatFragment chat = ChatScreen.openOnlyChat(main);

        chat.getView().findViewById(R.id.fragment_chat_extra).performClick();
        assertTrue(waitFor(() -> chat.getChildFragmentManager().findFragmentById(R.id.container) instanceof ExtraOptionsFragment));
        // Back is expected to close only the panel; idling lets the removal commit before the
        // container is checked for emptiness.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(chat.getChildFragmentManager().findFragmentById(R.id.container));
        // The same button must reopen the panel after it was closed by back.
        chat.getView().findViewById(R.id.fragment_chat_extra).performClick();
        assertTrue(waitFor(() -> chat.getChildFragmentManager().findFragmentById(R.id.container) instanceof ExtraOptionsFragment));
    }
}
