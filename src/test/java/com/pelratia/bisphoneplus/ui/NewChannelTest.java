/*
 * Registers a user, fills the create-channel form with a name, a description and discovery
 * switched off, then saves. The test repeatedly runs AwaitBoardsTask on the background pool until
 * the board manager reports a channel. It checks that channel's title, type and leader role both
 * locally and on the server, and that the create fragment closes. Finally it opens the Channels
 * tab and waits for the new channel's row.
 */
package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.messaging.AwaitBoardsTask;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.group.ChannelListFragment;
import com.pelratia.bisphoneplus.ui.group.CreateChannelFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import stubs.server.StubServer;

/**
 * The create-a-channel job: a registered user names a channel on the create-channel screen, and
 * the stand-in server holds it with the user as its owner while the Channels tab lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChannelTest {

    @Test
    @SuppressWarnings("unchecked")
    public void createsAChannelOwnedByTheUser() throws Exception {
        StubServer server = StubServer.shared();
        RegistrationActivity registration = Registration.enterPhone("9121231202");
        Intent next = Registration.finish(registration, server.verificationCode("989121231202"), "Sara");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        long me = server.userId("989121231202");

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_create_channel, 0);
        ShadowLooper.idleMainLooper();
        CreateChannelFragment create = (CreateChannelFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        View form = create.getView();
        ((EditText) form.findViewById(R.id.fragment_create_channel_name)).setText("Hikers");
        ((EditText) form.findViewById(R.id.fragment_create_channel_description)).setText("Weekend trails");
        ((SwitchCompat) form.findViewById(R.id.fragment_channel_setting_discover_switch)).setChecked(false);
        // performIdentifierAction returns true only if some handler took the done item, so the
        // save must actually have started.
        assertTrue(((Toolbar) form.findViewById(R.id.toolbar_create_channel)).getMenu().performIdentifierAction(R.id.fragment_board_menu_done, 0));

        // The task's callback runs on the background pool while this thread reads, so the list
        // must allow concurrent access.
        List<SubscriberInfo> channels = new CopyOnWriteArrayList<>();
        // Each poll submits a fresh task, so results from several tasks can pile up in the list;
        // only the first entry is checked below.
        assertTrue(Registration.waitFor(() -> {
            BackgroundTaskExecutor.backgroundPool.submit(new AwaitBoardsTask(BoardManager.getInstance(),
                    result -> channels.addAll((List<SubscriberInfo>) result)));
            return !channels.isEmpty();
        }));
        SubscriberInfo channel = channels.get(0);
        assertEquals("Hikers", channel.getTitle());
        assertEquals(BoardType.CHANNEL, channel.subscriber.boardType);
        // The creator must be the leader in the local board data, and on the server as well.
        assertEquals(SubscriberRole.LEADER, channel.subscriber.role);
        assertEquals(SubscriberRole.LEADER, server.role(channel.subscriber.boardId, me));
        // The create fragment is removed once the channel exists.
        assertTrue(Registration.waitFor(() -> !create.isAdded()));

        ((BottomBar) activity.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_channels).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ChannelListFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_channel_recycler_view);
        // Expects two children in the list, with the new channel's row at position 1.
        assertTrue(Registration.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Hikers", ((TextView) list.getChildAt(1).findViewById(R.id.row_main_channel_name)).getText().toString());
    }
}
