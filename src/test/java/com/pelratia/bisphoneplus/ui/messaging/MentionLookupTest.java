/*
 * Checks that an @mention in a received text links to a channel. The stub server creates a public
 * channel owned by a peer, the user registers, and the peer sends a text naming the channel's id.
 * The test opens the only conversation from the chat list, finds the text's row and fires the
 * first clickable span in it. It then waits for the detail container to hold a different fragment,
 * which must be a ChatFragment showing a channel conversation with the created channel's id.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Looking up a @public-id from a received text: tapping a channel's id opens the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionLookupTest {

    @Test
    public void tappingAChannelIdOpensTheChannel() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121230301", "Ali");
        // The channel id newsone is the same word that the text below mentions after the @.
        long channel = server.createChannel(peer, "News One", "newsone", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121230302"), server.verificationCode("989121230302"), "Sara")).setup().get();
        // Sent after registration, so the text arrives as a new message and forms the only row of
        // the chat list.
        server.sendText(peer, server.userId("989121230302"), "Read @newsone today");

        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView rows = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        assertTrue(waitFor(() -> rows.getChildCount() == 1));
        rows.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        // A one-element array lets the waitFor lambda pass out the row it found, since a lambda
        // cannot assign a local variable.
        TextView[] text = new TextView[1];
        assertTrue(waitFor(() -> (text[0] = textRow(list, "Read @newsone today")) != null));
        Spanned shown = (Spanned) text[0].getText();
        // Only the first clickable span is tapped, so the mention must be the first link in the
        // text.
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(text[0]);

        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) != chat));
        // Idling the main looper lets the new fragment finish attaching before its conversation is
        // read.
        ShadowLooper.idleMainLooper();
        ChatFragment opened = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        assertEquals(Conversation2.ConversationType.CHANNEL, opened.conversation.type);
        assertEquals(channel, opened.conversation.getId());
    }

    /**
     * Returns the text view of the first attached row whose text equals the given string exactly,
     * or null when no row matches.
     */
    private static TextView textRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.row_chat_text);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        }
        return null;
    }
}
