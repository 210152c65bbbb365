package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;
import com.pelratia.bisphoneplus.ui.messaging.forward.ChatForwardFragment;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat screen's steps shared by the chat job tests: opening a listed chat and finding a row.
 */
final class ChatScreen {
    private ChatScreen() {
    }

    /**
     * Opens the only chat of the Chats tab once it is listed; returns its chat screen.
     */
    static ChatFragment openOnlyChat(MainActivity main) throws InterruptedException {
        MainChatFragment chats = (MainChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainChatFragment).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.fragment_main_chat_recyclerView);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        return (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
    }

    /**
     * The laid-out row of the chat's message list that shows the text, or null.
     */
    static View row(ChatFragment chat, String text) {
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Whether the row that shows the text carries the status icon made from the drawable.
     */
    static boolean status(ChatFragment chat, String text, int drawable) {
        View row = row(chat, text);
        ImageView status = row == null ? null : row.findViewById(R.id.chat_mine_delivery_status);
        return status != null && status.getDrawable() != null
                && shadowOf(status.getDrawable()).getCreatedFromResId() == drawable;
    }

    static boolean holds(View view, String text) {
        if (view instanceof TextView) return view.isShown() && text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Taps the row that shows the text and picks the titled item of the message menu it opens.
     */
    static void pick(ChatFragment chat, String text, String title) throws InterruptedException {
        assertTrue(waitFor(() -> row(chat, text) != null));
        row(chat, text).findViewById(R.id.row_chat_mine_text_root).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItem(i)))) {
                menu.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the message menu");
    }

    /**
     * Long-presses the row that shows the text, which selects its message.
     */
    static void select(ChatFragment chat, String text) throws InterruptedException {
        assertTrue(waitFor(() -> row(chat, text) != null));
        row(chat, text).findViewById(R.id.row_chat_mine_text_root).performLongClick();
    }

    /**
     * Taps the titled chat on the chats page of the forward panel that the main screen shows.
     */
    static void pickInForwardPanel(MainActivity main, String title) throws InterruptedException {
        Fragment panel = main.getSupportFragmentManager().findFragmentByTag("ForwardFragment");
        assertNotNull(panel);
        Fragment chats = panel.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatForwardFragment).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.fragment_chat_forward_recyclerView);
        assertTrue(waitFor(() -> titled(list, title) != null));
        titled(list, title).performClick();
    }

    private static View titled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.row_conversation_title);
            if (view != null && title.contentEquals(view.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
