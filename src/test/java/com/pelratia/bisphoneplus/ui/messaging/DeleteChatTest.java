/*
 * Registers with two peers who each send a text, then deletes one conversation through the row's
 * long-press dialog: the second item, then confirm. It waits for the server to record the delete
 * and for the list to drop to one row. The deleted peer then sends again, and the chat must return
 * at the top with only the new text and an unread count of 1. Once opened, the chat must hold no
 * trace of the earlier text in chat.messages.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.SortableMessage;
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
 * Deleting a conversation from the chat list: the row's long-press menu and its confirmation
 * delete the chat on the server and take its row off the list; the peer's next text brings the row
 * back with that text alone, unread once.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteChatTest {

    @Test
    public void deletedChatLeavesTheList() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232322", "Omid");
        long reza = server.addUser("989121232323", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232321"), server.verificationCode("989121232321"), "Sara")).setup().get();
        long me = server.userId("989121232321");
        long cid = server.sendText(omid, me, "Hi from Omid");
        server.sendText(reza, me, "Hi from Reza");

        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        // Row 1 is expected to be the first peer's chat, because the later text puts the other
        // chat on top; the firstSeq check uses that chat's id.
        list.getChildAt(1).performLongClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.firstSeq(cid, me) == 1));
        // Only the other peer's chat remains.
        assertTrue(waitFor(() -> list.getChildCount() == 1));

        server.sendText(omid, me, "Are you there?");
        // The returning chat is expected at row 0 with the new text as its preview.
        assertTrue(waitFor(() -> list.getChildCount() == 2 && "Are you there?".equals(text(list.getChildAt(0), R.id.row_chat_history_message))));
        View row = list.getChildAt(0);
        // An unread count of 1, not 2, shows the deleted text is not counted again.
        assertTrue(waitFor(() -> "1".equals(text(row, R.id.row_chat_history_unread))));
        assertTrue(waitFor(() -> "Omid".equals(text(list.getChildAt(0), R.id.row_chat_history_title))));
        row.performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        // Waits for the new text to be loaded before checking that the deleted one did not come
        // back with it.
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> "Are you there?".equals(m.message.text))));
        for (SortableMessage message : chat.messages) {
            assertTrue(!"Hi from Omid".equals(message.message.text));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
