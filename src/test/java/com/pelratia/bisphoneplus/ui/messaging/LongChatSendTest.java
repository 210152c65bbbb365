/*
 * Registers a user against the shared stub server and has a peer send twenty texts before the only
 * chat opens. It then types and sends a reply from the chat screen and checks two results in
 * order. First, the reply's row must lie at least partly inside the list's visible height. Second,
 * the stub server must record exactly that one text from the user to the peer.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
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
 * Sending a text in a long chat opened at its first unread: the sent row shows in the visible
 * list, the list following it, and the text reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LongChatSendTest {

    @Test
    public void sentTextShowsInViewAndReachesTheServer() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232412", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232411"), server.verificationCode("989121232411"), "Sara")).setup().get();
        long me = server.userId("989121232411");
        for (int i = 1; i <= 20; i++) {
            server.sendText(omid, me, "Text " + i);
        }
        ChatFragment chat = ChatScreen.openOnlyChat(main);
        // Waiting for the first incoming text's row makes sure the chat has loaded its messages
        // before the reply is typed.
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Text 1") != null));

        View root = chat.getView();
        ((EditText) root.findViewById(R.id.fragment_chat_editText)).setText("My reply");
        root.findViewById(R.id.fragment_chat_send).performClick();
        RecyclerView list = root.findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> {
            View row = ChatScreen.row(chat, "My reply");
            // A row counts as visible when any part of it overlaps the list: its bottom is below
            // the list's top edge and its top is above the list's height. For a list 1000 pixels
            // high, a row spanning 980 to 1100 passes.
            return row != null && row.getBottom() > 0 && row.getTop() < list.getHeight();
        }));
        assertTrue(waitFor(() -> !server.texts(me, omid).isEmpty()));
        // The server must hold exactly one text, so a reply sent twice would fail here.
        assertEquals(Collections.singletonList("My reply"), server.texts(me, omid));
    }
}
