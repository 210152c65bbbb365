/*
 * Checks that the group chat's talking menu publishes a talking room rather than a text. After
 * registering, creating a group and opening its chat, the test picks the menu item, fills the
 * description prompt and confirms. It then checks that the server's board holds exactly that room
 * and no texts. It follows the room's row through publishing, leaving and joining again, using the
 * row's mic icon and the call managers' state as the sign of being on the room's line.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.voip.CallManager2;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Opening a group talking room: the group chat's talking menu asks for a description, and OK
 * publishes a talking room with it to the group rather than a text. The room's row shows, its
 * publisher is on the room's line on the call switch, the row's button leaves and Talk joins again.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTalkingTest {

    @Test
    public void talkingMenuPublishesARoom() throws Exception {
        StubServer server = StubServer.shared();
        // Recording audio is granted up front so a microphone permission check passes without a
        // prompt that would block the room.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = GroupScreens.register("9121232519");
        long bid = GroupScreens.createGroup(main, "Singers");
        View chat = GroupScreens.openChat(main);

        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        // The menu item may only be added once the chat has set up its toolbar, so the test waits
        // until it can be found before acting on it.
        assertTrue(waitFor(() -> toolbar.getMenu().findItem(R.id.menu_chat_group_talking) != null));
        // Runs the item as if it had been chosen from the menu; flags of 0 ask for no special
        // handling.
        toolbar.getMenu().performIdentifierAction(R.id.menu_chat_group_talking, 0);
        ShadowLooper.idleMainLooper();
        // Once the looper has run, the latest dialog is the description prompt that the menu item
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_edit_text)).setText("Evening song");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(waitFor(() -> !server.boardTalkingRooms(bid).isEmpty()));
        // Exactly one room must exist, named by the entered description.
        assertEquals(Collections.singletonList("Evening song"), server.boardTalkingRooms(bid));
        // The description must not also go out as a text post.
        assertTrue(server.boardTexts(bid).isEmpty());

        assertTrue(waitFor(() -> shown(chat, R.id.row_chat_group_talking_button)));
        // The mic icon on the row and an outgoing call state together show that the publisher is
        // on the room's line.
        assertTrue(waitFor(() -> shown(chat, R.id.row_chat_group_talking_mic_imageView)
                && CallManager2.getInstance().state == CallManager2.CallState.OUTGOING));
        // The first tap leaves: the mic icon goes and CallManager no longer has a peer id.
        chat.findViewById(R.id.row_chat_group_talking_button).performClick();
        assertTrue(waitFor(() -> !shown(chat, R.id.row_chat_group_talking_mic_imageView)
                && CallManager.getInstance().getPeerId() == null));
        // A second tap on the same button joins the room again, bringing back the mic icon and the
        // outgoing state.
        chat.findViewById(R.id.row_chat_group_talking_button).performClick();
        assertTrue(waitFor(() -> shown(chat, R.id.row_chat_group_talking_mic_imageView)
                && CallManager2.getInstance().state == CallManager2.CallState.OUTGOING));
    }

    /**
     * Returns false both when the id is not in the tree and when the view or any ancestor is
     * hidden, since isShown needs every ancestor to be visible.
     */
    private static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }
}
