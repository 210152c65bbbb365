package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.R;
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
 * delete the chat on the server and take its row off the list.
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
        list.getChildAt(1).performLongClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.firstSeq(cid, me) == 2));
        assertTrue(waitFor(() -> list.getChildCount() == 1));
    }
}
