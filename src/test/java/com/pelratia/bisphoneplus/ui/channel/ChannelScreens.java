package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.messaging.AwaitBoardsTask;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryMainFragment;
import com.pelratia.bisphoneplus.ui.group.ChannelListFragment;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;
import com.pelratia.bisphoneplus.ui.group.ChannelSettingFragment;
import com.pelratia.bisphoneplus.ui.group.EditChannelFragment;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.roughike.bottombar.BottomBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The steps the channel job tests share: a registered user on the main screen, the Channels tab
 * and its row menu, a channel's profile and its forms, discovery, and the shown view that holds a
 * text.
 */
final class ChannelScreens {
    private ChannelScreens() {
    }

    /**
     * Registers the Iranian number with the nickname and returns the main screen.
     */
    static MainActivity register(String number, String nickname) throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone(number),
                server.verificationCode("98" + number), nickname)).setup().get();
        return main;
    }

    /**
     * Opens the Channels tab and returns its list.
     */
    static ChannelListFragment channelsTab(MainActivity main) {
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_channels).performClick();
        ShadowLooper.idleMainLooper();
        return (ChannelListFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChannelListFragment).findFirst().get();
    }

    /**
     * Types the query into the Channels tab's search and returns the tab's list.
     */
    static RecyclerView search(MainActivity main, String query) throws InterruptedException {
        ChannelListFragment channels = channelsTab(main);
        assertTrue(waitFor(() -> channels.searchView != null && channels.searchView == main.toolbar.getMenu().findItem(R.id.main_menu_search).getActionView()));
        channels.searchView.setQuery(query, false);
        return channels.getView().findViewById(R.id.fragment_main_channel_recycler_view);
    }

    /**
     * Creates a channel with the name on the create-channel screen, as its owner, and opens
     * its chat from the Channels tab; returns the chat's view.
     */
    static View createChannel(MainActivity main, String name) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_create_channel, 0);
        ShadowLooper.idleMainLooper();
        View form = main.getSupportFragmentManager().findFragmentByTag("").getView();
        ((EditText) form.findViewById(R.id.fragment_create_channel_name)).setText(name);
        ((SwitchCompat) form.findViewById(R.id.fragment_channel_setting_discover_switch)).setChecked(false);
        ((Toolbar) form.findViewById(R.id.toolbar_create_channel)).getMenu().performIdentifierAction(R.id.fragment_board_menu_done, 0);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("") == null));
        ViewGroup channels = channelsTab(main).getView().findViewById(R.id.fragment_main_channel_recycler_view);
        assertTrue(waitFor(() -> row(channels, name) != null));
        row(channels, name).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        return main.getSupportFragmentManager().findFragmentById(R.id.container_detail).getView();
    }

    /**
     * Creates a channel with the name as in createChannel and opens its profile from the chat's
     * toolbar; returns the profile.
     */
    static ChannelProfileFragment ownProfile(MainActivity main, String name) throws Exception {
        createChannel(main, name).findViewById(R.id.toolbar_parent).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ChannelProfileFragment)));
        return (ChannelProfileFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChannelProfileFragment).findFirst().get();
    }

    /**
     * Opens the profile's edit screen and returns its form.
     */
    static View editForm(ChannelProfileFragment profile) throws InterruptedException {
        ((Toolbar) profile.getView().findViewById(R.id.fragment_channel_profile_toolbar)).getMenu().performIdentifierAction(R.id.channel_profile_edit, 0);
        assertTrue(waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("") instanceof EditChannelFragment));
        return profile.getChildFragmentManager().findFragmentByTag("").getView();
    }

    /**
     * Saves the edit form once the server has found its @id free.
     */
    static void save(View form) throws InterruptedException {
        View error = form.findViewById(R.id.fragment_create_channel_pidErrorText);
        assertTrue(waitFor(() -> form.findViewById(R.id.public_id_imageView).isShown() && !error.isShown()));
        ((Toolbar) form.findViewById(R.id.toolbar_edit_channel)).getMenu().performIdentifierAction(R.id.fragment_board_menu_done, 0);
    }

    /**
     * Opens the profile's settings row and returns the settings form.
     */
    static View settingsForm(ChannelProfileFragment profile) throws InterruptedException {
        RecyclerView rows = profile.getView().findViewById(R.id.fragment_channel_profile_recycler_view);
        assertTrue(waitFor(() -> row(rows, "Channel settings") != null));
        row(rows, "Channel settings").performClick();
        assertTrue(waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("") instanceof ChannelSettingFragment));
        return profile.getChildFragmentManager().findFragmentByTag("").getView();
    }

    /**
     * The BID of the user's first channel, once the app holds one.
     */
    @SuppressWarnings("unchecked")
    static long firstChannel() throws InterruptedException {
        List<SubscriberInfo> channels = new CopyOnWriteArrayList<>();
        assertTrue(waitFor(() -> {
            BackgroundTaskExecutor.backgroundPool.submit(new AwaitBoardsTask(BoardManager.getInstance(),
                    result -> channels.addAll((List<SubscriberInfo>) result)));
            return !channels.isEmpty();
        }));
        return channels.get(0).subscriber.boardId;
    }

    /**
     * Opens discovery from the empty Channels tab of a user who follows no channel.
     */
    static DiscoveryMainFragment discovery(MainActivity main) throws InterruptedException {
        View button = channelsTab(main).getView().findViewById(R.id.empty_view_chat_button);
        assertTrue(waitFor(button::isShown));
        button.performClick();
        ShadowLooper.idleMainLooper();
        return (DiscoveryMainFragment) main.getSupportFragmentManager().findFragmentByTag("channelExplore");
    }

    /**
     * The discovery page shown on top.
     */
    static Fragment top(DiscoveryMainFragment discovery) {
        return discovery.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Picks the item of the discovery home page's menu.
     */
    static void discoveryMenu(DiscoveryMainFragment discovery, int item) {
        ((Toolbar) top(discovery).getView().findViewById(R.id.general_recycler_plus_toolbar_toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Opens discovery from the empty Channels tab of a user who follows no channel, then the
     * profile of the listed channel with the name; returns the profile.
     */
    static ChannelProfileFragment discoveredProfile(MainActivity main, String name) throws Exception {
        DiscoveryMainFragment discovery = discovery(main);
        assertTrue(waitFor(() -> find(discovery.getView(), name) != null));
        View card = find(discovery.getView(), name);
        while (card.getId() != R.id.discovery_channel_main) {
            card = (View) card.getParent();
        }
        card.performClick();
        assertTrue(waitFor(() -> discovery.getChildFragmentManager().findFragmentById(R.id.container) instanceof ChannelProfileFragment));
        return (ChannelProfileFragment) discovery.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the main looper while the socket threads work, for the given time.
     */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * The shown text view under the view whose text is the given one, or null.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString()) ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The row of the list that shows the text, or null.
     */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * How many shown text views under the view have the given text.
     */
    static int count(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += count(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }

    /**
     * Opens the menu of the list's row that shows the name until it offers the item with the
     * title, then picks it; an item that asks first is confirmed. Returns whether it was offered
     * within 30 s.
     */
    static boolean pick(ViewGroup list, String name, String title) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            View row = row(list, name);
            ListView items = null;
            if (row != null) {
                row.findViewById(R.id.row_main_channel_extra_layout).performClick();
                ShadowLooper.idleMainLooper();
                WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
                for (String root : windows.getViewRootNames()) {
                    ListView found = windows.getRootView(root) instanceof ViewGroup ? listIn((ViewGroup) windows.getRootView(root)) : null;
                    if (found != null) items = found;
                }
            }
            Object dialog = ShadowDialog.getLatestDialog();
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                    items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                    ShadowLooper.idleMainLooper();
                    if (ShadowDialog.getLatestDialog() != dialog) {
                        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                        ShadowLooper.idleMainLooper();
                    }
                    return true;
                }
            }
            settle(200);
        }
        return false;
    }

    static ListView listIn(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            ListView found = child instanceof ViewGroup ? listIn((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }
}
