/*
 * Drives a text the server refuses, then a manual resend. The peer texts first so the chat exists
 * and ChatScreen.openOnlyChat has a chat to open. Only then is the peer set to block the user, and
 * the typed text is sent and must show the failed status drawable. Unblocking comes before Resend
 * is picked from the row, so the retry can get through. The server must then hold exactly that one
 * text from the user to the peer.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * A failed send: a text sent into a chat the peer has blocked shows failed, and once unblocked
 * the row's Resend delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedSendTest {

    @Test
    public void refusedTextShowsFailedAndResends() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232362", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232361"), server.verificationCode("989121232361"), "Sara")).setup().get();
        long me = server.userId("989121232361");
        server.sendText(omid, me, "Salam");
        ChatFragment chat = ChatScreen.openOnlyChat(main);
        server.setBlocked(omid, me, true);

        View root = chat.getView();
        ((EditText) root.findViewById(R.id.fragment_chat_editText)).setText("Are you there?");
        root.findViewById(R.id.fragment_chat_send).performClick();
        assertTrue(waitFor(() -> ChatScreen.status(chat, "Are you there?", R.drawable.status_failed)));

        server.setBlocked(omid, me, false);
        // The block is lifted before picking Resend; otherwise the retry would meet the same
        // refusal as the first send.
        ChatScreen.pick(chat, "Are you there?", "Resend");
        // Waiting for a non-empty list, then comparing it to a one-item list, also fails if the
        // refused attempt was stored as well.
        assertTrue(waitFor(() -> !server.texts(me, omid).isEmpty()));
        assertEquals(Collections.singletonList("Are you there?"), server.texts(me, omid));
    }
}
