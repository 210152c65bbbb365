/*
 * Builds chat and group history, then tests the storage page. Two texts are sent while the app is
 * offline so they arrive as one unread chat, and that chat and a group invitation are opened and
 * read. Only then are the keep-media choices and the database clear tried. photo makes back-dated
 * files in the media directory, openChat waits for a new ChatFragment in the detail container, and
 * shows and holds search a chat's list for an exact text. After the clear, the group and the chat
 * are reopened and must show their texts again.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.ConnectionTest;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.chathistory.MainChatFragment;
import com.pelratia.bisphoneplus.ui.group.GroupFragment;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;
import com.roughike.bottombar.BottomBar;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The keep-media time of the storage settings: keeping media for a week deletes the photos
 * downloaded before it and keeps the newer ones; keeping them forever deletes none. Clearing the
 * database empties the chats, and a chat and a group read before, opened again, fetch their texts
 * from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {

    /**
     * Creates an empty file in MediaStorage directory 2, making missing folders, and sets its
     * modification time back the given number of days. The photos made below differ only in this
     * age: 10 and 40 days fall outside a week, while 2 does not.
     */
    private static File photo(String name, int daysOld) throws Exception {
        File file = new File(MediaStorage.getDirectoryPath(2), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld));
        return file;
    }

    @Test
    public void keepingMediaAWeekDeletesOlderPhotosOnly() throws Exception {
        // External storage is marked mounted so the media directory can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121231361", "Reza");
        MainActivity main = SettingsScreens.register("9121231360", "Sara");
        long me = server.userId("989121231360");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Passing a null NetworkInfo cuts the app's connection. The wait confirms the server sees
        // it disconnected, so both texts are sent while the user is offline and only arrive once
        // the saved network info is restored.
        ConnectionTest.setNetwork(null, connectivity.getActiveNetwork());
        assertTrue(waitFor(() -> !server.connected("989121231360")));
        long cid = server.sendText(reza, me, "Salam Sara");
        server.sendText(reza, me, "Are you there?");
        ConnectionTest.setNetwork(info, connectivity.getActiveNetwork());
        RecyclerView chats = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainChatFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        // The single chat row must show an unread count of 2, one for each text sent while
        // offline.
        assertTrue(waitFor(() -> chats.getChildCount() == 1 && "2".equals(
                ((TextView) chats.getChildAt(0).findViewById(R.id.row_chat_history_unread)).getText().toString())));
        ChatFragment read = openChat(main, chats, null);
        assertTrue(shows(read, "Are you there?"));
        // Opening the chat marks both texts seen, and seenSeq reaching 2 confirms the server
        // recorded that.
        assertTrue(waitFor(() -> server.seenSeq(cid, me) == 2));
        main.onBackPressed();
        // The next step waits until MessageRepository's userIid reads -1 after back, so nothing
        // continues while the closed chat is still set.
        assertTrue(waitFor(() -> MessageRepository.getInstance().userIid == -1));
        long bid = server.createGroup(reza, "Hikers");
        server.invite(reza, bid, me);
        BottomBar tabs = main.findViewById(R.id.bottomBar);
        tabs.getTabWithId(R.id.bottom_bar_groups).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView groups = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_chat_recyclerView);
        assertTrue(waitFor(() -> groups.getChildCount() == 1));
        // The previous fragment is passed so openChat ignores the chat still sitting in the detail
        // container and waits for the group's.
        ChatFragment invited = openChat(main, groups, read);
        View banner = invited.getView().findViewById(R.id.group_reply_to_invite);
        // The invitation banner must show before accept is tapped and hide afterwards, and only
        // then is the group text published.
        assertTrue(waitFor(banner::isShown));
        banner.findViewById(R.id.reply_to_invitation_accept).performClick();
        assertTrue(waitFor(() -> !banner.isShown()));
        server.publishText(reza, bid, "Bring water");
        assertTrue(shows(invited, "Bring water"));
        main.onBackPressed();
        assertTrue(waitFor(() -> MessageRepository.getInstance().userIid == -1));
        SettingMainFragment settings = SettingsScreens.open(main);
        SettingsScreens.tap(settings, R.id.fragment_setting_main_chat_relative);
        View page = SettingsScreens.tap(settings, R.id.fragment_chat_settings_cache_relative).getView();
        TextView shown = page.findViewById(R.id.activity_manage_space_keep_flat_button);
        File old = photo("old.jpg", 10);
        File older = photo("older.jpg", 40);
        File recent = photo("recent.jpg", 2);

        // Item 2 is stored as 4 and deletes none of the three photos; the returned dialog label
        // must match the button's text.
        String forever = SettingsScreens.choose(page, R.id.activity_manage_space_keep_media_relative, 2);
        assertEquals(4, PreferenceScope.SETTING.getInt("keepMediaTimeInterval", -1));
        assertEquals(forever, shown.getText().toString());
        assertTrue(old.exists() && older.exists() && recent.exists());

        // Item 0 is stored as 0 and removes the 10- and 40-day-old photos while the 2-day-old one
        // stays.
        String week = SettingsScreens.choose(page, R.id.activity_manage_space_keep_media_relative, 0);
        assertEquals(0, PreferenceScope.SETTING.getInt("keepMediaTimeInterval", -1));
        assertEquals(week, shown.getText().toString());
        assertFalse(old.exists());
        assertFalse(older.exists());
        assertTrue(recent.exists());

        // Counts text changes on the database size label; the clear is taken as finished once that
        // label has changed at least once.
        AtomicInteger sizeShown = new AtomicInteger();
        ((TextView) page.findViewById(R.id.activity_manage_space_database_flat_button)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                sizeShown.incrementAndGet();
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        page.findViewById(R.id.activity_manage_space_database_relative).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> sizeShown.get() > 0));
        // Reopening from the groups list held earlier must fetch the group text again after the
        // clear; the chat tab is selected before its list is used.
        ChatFragment group = openChat(main, groups, invited);
        assertTrue(shows(group, "Bring water"));
        tabs.getTabWithId(R.id.bottom_bar_chat).performClick();
        ShadowLooper.idleMainLooper();
        ChatFragment chat = openChat(main, chats, group);
        // Both offline texts must reappear in the reopened chat.
        assertTrue(shows(chat, "Salam Sara") && shows(chat, "Are you there?"));
    }

    /**
     * Clicks the first row and waits until the detail container holds a ChatFragment other than
     * closed; passing null accepts any chat.
     */
    private static ChatFragment openChat(MainActivity main, RecyclerView chats, ChatFragment closed) throws InterruptedException {
        chats.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.container_detail) != closed));
        return (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
    }

    /**
     * Polls until some TextView in the chat's list shows exactly this text.
     */
    private static boolean shows(ChatFragment chat, String text) throws InterruptedException {
        return waitFor(() -> holds(chat.getView().findViewById(R.id.fragment_chat_listView), text));
    }

    /**
     * Recursive search for a TextView whose text equals the string exactly; other leaf views and
     * empty groups give false.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
