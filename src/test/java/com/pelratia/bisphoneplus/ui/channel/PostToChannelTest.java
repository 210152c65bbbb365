/*
 * Has a registered owner create a channel and send two texts from its chat. It then checks that
 * the stub server's board holds them in send order and that the chat list lays them out top to
 * bottom in that order.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Posting to a channel: its owner sends a text from the channel's chat and, once it shows, a
 * second; the server holds them, as the chat shows them, in the order they were sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PostToChannelTest {

    @Test
    public void twoTextsArePostedInOrder() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = ChannelScreens.register("9121232721", "Sara");
        View chat = ChannelScreens.createChannel(main, "Hikers");
        long bid = ChannelScreens.firstChannel();
        EditText input = chat.findViewById(R.id.fragment_chat_editText);
        ViewGroup rows = chat.findViewById(R.id.fragment_chat_listView);
        input.setText("Trail at dawn");
        chat.findViewById(R.id.fragment_chat_send).performClick();
        // The second text is set only after the first one shows in the chat, so the two sends
        // happen one after the other.
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Trail at dawn") != null));
        input.setText("Bring water");
        chat.findViewById(R.id.fragment_chat_send).performClick();

        // Waiting for a count of two first keeps the order check below from reading a board that
        // is still filling.
        assertTrue(waitFor(() -> server.boardTexts(bid).size() == 2));
        assertEquals(Arrays.asList("Trail at dawn", "Bring water"), server.boardTexts(bid));
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Bring water") != null));
        // A smaller top means higher in the list, so the first text must sit above the second.
        assertTrue(ChannelScreens.row(rows, "Trail at dawn").getTop() < ChannelScreens.row(rows, "Bring water").getTop());
    }
}
