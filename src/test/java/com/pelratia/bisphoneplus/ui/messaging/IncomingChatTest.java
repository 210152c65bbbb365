/*
 * Checks an incoming text from list to open chat. A peer sends one text, and the Chats tab must
 * list a single row with the sender's name, the text as preview and an unread count of 1. Opening
 * the row must put a ChatFragment in the detail container with that message marked RECEIVED. The
 * server must then record the message as seen, and a second text from the peer must appear in the
 * open chat.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.SortableMessage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Browsing the chat list: a text from another user shows in the Chats tab with its preview and
 * unread count, and opening the row shows the message and reports it seen to the server; the
 * sender's next text shows in the open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingChatTest {

    @Test
    public void incomingTextIsListedAndOpens() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121231304", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121231303"), server.verificationCode("989121231303"), "Sara")).setup().get();
        long me = server.userId("989121231303");
        // sendText returns the conversation id, which is later used to ask the server what the
        // user has seen.
        long cid = server.sendText(peer, me, "Salam Sara");

        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // The unread badge is checked in the same wait as the row count because it can be drawn
        // after the row.
        assertTrue(waitFor(() -> list.getChildCount() == 1
                && "1".equals(text(list.getChildAt(0), R.id.row_chat_history_unread))));
        View row = list.getChildAt(0);
        assertEquals("Reza", text(row, R.id.row_chat_history_title));
        assertEquals("Salam Sara", text(row, R.id.row_chat_history_message));

        row.performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        // Only the first message with this text is checked; the wait returns false while the chat
        // has not loaded it, and fails if it is loaded with another status.
        assertTrue(waitFor(() -> {
            for (SortableMessage message : chat.messages) {
                if ("Salam Sara".equals(message.message.text)) return message.message.status == ChatMessage.Status.RECEIVED;
            }
            return false;
        }));
        // 1 is the sequence of the only message in this conversation so far, so it shows that
        // opening the chat reported it seen.
        assertTrue(waitFor(() -> server.seenSeq(cid, me) == 1));
        server.sendText(peer, me, "Are you there?");
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Are you there?") != null));
    }

    /**
     * Reads a TextView's text by id; a missing id or a non-TextView throws instead of returning.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
