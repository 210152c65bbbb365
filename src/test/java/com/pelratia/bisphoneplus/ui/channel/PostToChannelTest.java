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
 * Posting to a channel: its owner sends two texts one after the other from the channel's chat,
 * and the server holds them, as the chat shows them, in the order they were sent.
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
        input.setText("Trail at dawn");
        chat.findViewById(R.id.fragment_chat_send).performClick();
        input.setText("Bring water");
        chat.findViewById(R.id.fragment_chat_send).performClick();

        assertTrue(waitFor(() -> server.boardTexts(bid).size() == 2));
        assertEquals(Arrays.asList("Trail at dawn", "Bring water"), server.boardTexts(bid));
        ViewGroup rows = chat.findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> ChannelScreens.row(rows, "Trail at dawn") != null && ChannelScreens.row(rows, "Bring water") != null));
        assertTrue(ChannelScreens.row(rows, "Trail at dawn").getTop() < ChannelScreens.row(rows, "Bring water").getTop());
    }
}
