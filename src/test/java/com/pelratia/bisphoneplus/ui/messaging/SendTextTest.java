/*
 * Drives one text from the chat screen's input to the server and checks each state it passes
 * through. The test registers a user and opens a chat with a peer added on the shared server. It
 * types the text, taps send, and waits for the server to record it and for the chat's row model to
 * mark it SENT. The row must then show the sent, delivered and seen icons in turn. The delivered
 * and seen icons follow the two readChat calls, so those calls must come in this order.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Sending a text in a one-to-one chat, from the chat screen to the stand-in server and back to
 * the sent state, its row's tick turning delivered and seen as the peer's app reports them.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest {

    @Test
    public void sentTextReachesThePeerAndShowsSent() throws Exception {
        StubServer server = StubServer.shared();
        // The peer must exist on the server before the chat opens, since the contact built below
        // carries the id returned here.
        long peer = server.addUser("989357654321", "Ali");
        // Registration is fed the number without its leading 98, while the server is queried with
        // the full number, here and in userId below; the intent it returns starts the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121234567"), server.verificationCode("989121234567"), "Sara")).setup().get();
        long me = server.userId("989121234567");

        ContactEntity contact = new ContactEntity();
        contact.userId = peer;
        contact.phoneId = "989357654321";
        contact.name = "Ali";
        // The chat opens in the detail container, so the test waits for that container to hold a
        // ChatFragment before reaching into its views.
        main.openChat(contact, peer, null);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        View root = chat.getView();
        ((EditText) root.findViewById(R.id.fragment_chat_editText)).setText("Hello Ali");
        root.findViewById(R.id.fragment_chat_send).performClick();

        // Waiting for any text and then comparing the whole list checks that one tap sent exactly
        // one copy; a duplicate would fail the singleton comparison.
        assertTrue(waitFor(() -> !server.texts(me, peer).isEmpty()));
        assertEquals(Collections.singletonList("Hello Ali"), server.texts(me, peer));
        // The first row whose text matches decides the result, and the lambda returns false while
        // no such row is loaded yet.
        assertTrue(waitFor(() -> {
            for (SortableMessage row : chat.messages) {
                if ("Hello Ali".equals(row.message.text)) return row.message.status == ChatMessage.Status.SENT;
            }
            return false;
        }));
        assertTrue(waitFor(() -> ChatScreen.status(chat, "Hello Ali", R.drawable.ic_texing_sent)));
        // The last argument picks the peer's report: false is followed by a wait for the delivered
        // icon, true by a wait for the seen one.
        server.readChat(peer, me, false);
        assertTrue(waitFor(() -> ChatScreen.status(chat, "Hello Ali", R.drawable.ic_texting_delivered)));
        server.readChat(peer, me, true);
        assertTrue(waitFor(() -> ChatScreen.status(chat, "Hello Ali", R.drawable.ic_texting_seen)));
    }
}
