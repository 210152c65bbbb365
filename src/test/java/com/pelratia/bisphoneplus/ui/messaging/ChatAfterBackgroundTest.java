/*
 * Registers a user through the shared stub server and opens the only chat once a first text from a
 * peer is listed. It then drives the activity through pause, stop, restart, start and resume
 * before the peer sends again. Every check polls through waitFor, so delivery is awaited rather
 * than assumed to be immediate.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/**
 * Sending the app to the background and coming back to the open chat: a text that arrives then
 * shows in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAfterBackgroundTest {

    @Test
    public void textAfterReturnShowsInTheOpenChat() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121230442", "Omid");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121230441"), server.verificationCode("989121230441"), "Sara")).setup();
        long me = server.userId("989121230441");
        server.sendText(omid, me, "Salam");
        // The first text is sent before opening, so openOnlyChat finds exactly one row in the
        // Chats list.
        ChatFragment chat = ChatScreen.openOnlyChat(app.get());
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Salam") != null));

        // The same ChatFragment reference is queried after the lifecycle round trip, so that
        // fragment instance must keep receiving texts.
        app.pause().stop();
        app.restart().start().resume();
        server.sendText(omid, me, "Are you back?");
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Are you back?") != null));
    }
}
