/*
 * Sends a text in a new group's chat and waits for its row to leave the sending state. It then
 * edits the text through the row's message menu and checks both the server's board texts and the
 * chat. The menu item is found by its label rather than by position. The edit bar's cancel view
 * marks that edit mode has opened, and pressing the edit button sends the changed text.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Editing a sent message in a group: once its row no longer shows it sending, Edit in its message
 * menu, granted by the server, opens the edit bar with the text; the changed text reaches the
 * server and the row.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEditMessageTest {

    @Test
    public void editedTextReachesTheServerAndTheRow() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = GroupScreens.register("9121232451");
        long bid = GroupScreens.createGroup(main, "Hikers");
        View chat = GroupScreens.openChat(main);
        EditText input = chat.findViewById(R.id.fragment_chat_editText);
        input.setText("Meet at 8");
        chat.findViewById(R.id.fragment_chat_send).performClick();
        RecyclerView rows = chat.findViewById(R.id.fragment_chat_listView);
        // Polls the attached rows for the one showing the text, and passes once that row's
        // delivery icon is set and was not created from the sending drawable.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                ImageView tick = rows.getChildAt(i).findViewById(R.id.chat_mine_delivery_status);
                if (GroupScreens.find(rows.getChildAt(i), "Meet at 8") != null && tick.getDrawable() != null) {
                    // Returns on the first matching row, so only that row's delivery state decides
                    // the wait.
                    return shadowOf(tick.getDrawable()).getCreatedFromResId() != R.drawable.ic_texting_sending;
                }
            }
            return false;
        }));

        GroupScreens.row(chat, "Meet at 8").performClick();
        // Lets the main looper run 100 ms of posted work so the message menu dialog exists before
        // it is fetched.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index of the Edit entry, found by scanning the adapter's labels from 0 upward.
        int edit = 0;
        while (!"Edit".equals(String.valueOf(menu.getListView().getAdapter().getItem(edit)))) edit++;
        menu.getListView().performItemClick(null, edit, edit);
        // The cancel view exists only while the edit bar is shown, so its presence shows edit mode
        // has opened.
        assertTrue(waitFor(() -> chat.findViewById(R.id.chat_edit_view_cancel) != null));
        assertEquals("Meet at 8", input.getText().toString());
        input.setText("Meet at 9");
        chat.findViewById(R.id.fragment_chat_edit).performClick();
        // The board must hold exactly one text, the edited one; a second message beside the
        // original would not match.
        assertTrue(waitFor(() -> server.boardTexts(bid).equals(Collections.singletonList("Meet at 9"))));
        assertTrue(waitFor(() -> GroupScreens.find(chat, "Meet at 9") != null));
    }
}
