/*
 * Registers, receives one text and opens the chat. It triggers delete-chat from the chat toolbar's
 * menu and confirms the dialog with its positive button. Three outcomes are then polled: the
 * server's first sequence for the conversation, an empty Chats list adapter, and MessageRepository
 * no longer pointing at a user.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Deleting a chat from its own menu: the confirmed delete reaches the server, the chat closes and
 * its row leaves the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteChatFromMenuTest {

    @Test
    public void chatDeletedFromItsMenuClosesAndLeavesTheList() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232332", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232331"), server.verificationCode("989121232331"), "Sara")).setup().get();
        long me = server.userId("989121232331");
        // sendText returns the conversation id that the firstSeq check queries afterwards.
        long cid = server.sendText(omid, me, "Salam");

        ChatFragment chat = ChatScreen.openOnlyChat(main);
        ((Toolbar) chat.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_chat_delete_chat, 0);
        // The confirmation dialog comes from posted work, so idling first lets getLatestDialog
        // return it.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A first sequence of 1 for this conversation and user is what the test takes as the
        // server having recorded the delete.
        assertTrue(waitFor(() -> server.firstSeq(cid, me) == 1));
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainChatFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // The adapter's item count is checked, so the list's data must be empty, not only its
        // laid-out children.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0));
        // A userIid of -1 is expected once the chat has closed.
        assertTrue(waitFor(() -> MessageRepository.getInstance().userIid == -1));
    }
}
