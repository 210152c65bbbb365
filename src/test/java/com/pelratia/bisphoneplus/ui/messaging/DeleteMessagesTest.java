/*
 * Registers, receives three texts and opens the chat, then selects the first by long press and
 * adds the second by tap. It uses the action-mode delete twice: the negative button must leave
 * both rows, and the positive one must remove them while the third stays. Finally it polls the
 * server's deleted sequence numbers for this user and peer.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Deleting messages: Delete on two selected texts asks first, and its cancel keeps them; confirmed,
 * both leave the chat and the server records them deleted for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteMessagesTest {

    @Test
    public void confirmedDeleteRemovesTheTwoTexts() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232392", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232391"), server.verificationCode("989121232391"), "Sara")).setup().get();
        long me = server.userId("989121232391");
        server.sendText(omid, me, "One");
        server.sendText(omid, me, "Two");
        server.sendText(omid, me, "Three");
        ChatFragment chat = ChatScreen.openOnlyChat(main);
        // Waiting for the last text ensures all three rows are laid out before selecting.
        assertTrue(waitFor(() -> ChatScreen.row(chat, "Three") != null));

        ChatScreen.select(chat, "One");
        ChatScreen.row(chat, "Two").findViewById(R.id.row_chat_mine_text_root).performClick();
        Toolbar actions = chat.getView().findViewById(R.id.action_mode_toolbar);
        actions.getMenu().performIdentifierAction(R.id.action_mode_chat_delete, 0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(ChatScreen.row(chat, "One"));
        assertNotNull(ChatScreen.row(chat, "Two"));

        actions.getMenu().performIdentifierAction(R.id.action_mode_chat_delete, 0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ChatScreen.row(chat, "One") == null && ChatScreen.row(chat, "Two") == null));
        // The third message must survive, so the delete is limited to the selection.
        assertNotNull(ChatScreen.row(chat, "Three"));
        // Waiting on the size first keeps the next check from comparing a partly filled list.
        assertTrue(waitFor(() -> server.deletedSeqs(me, omid).size() == 2));
        // Sequence numbers 1 and 2 are the first two texts of the conversation in send order; the
        // third text would be 3.
        assertEquals(Arrays.asList(1L, 2L), server.deletedSeqs(me, omid));
    }
}
