/*
 * Registers a user, opens the Channels tab, and types an @id into the search view the tab has put
 * in the main toolbar. Clicking the found row opens the channel's chat in the activity's detail
 * container. The follow footer is then tapped, and the test checks three outcomes: the server
 * role, the footer going away, and the member count in the chat toolbar.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelListFragment;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.bord.type.SubscriberRole;
import stubs.server.StubServer;

/**
 * Following from a channel's preview: a user finds a channel by its @id in the Channels tab, its
 * chat opens with the follow footer, and following makes the user a member, takes the footer away
 * and counts the two followers in the chat's toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowFromPreviewTest {

    @Test
    public void followFooterFollowsAndGoes() throws Exception {
        StubServer server = StubServer.shared();
        long bid = server.createChannel(server.addUser("989121232601", "Omid"), "Stargazers", "stargazers", true);
        MainActivity main = ChannelScreens.register("9121232602", "Nima");
        ChannelListFragment channels = ChannelScreens.channelsTab(main);
        // The search view must exist and be the action view of the toolbar's search item, so the
        // query below goes to the one the user would type into.
        assertTrue(waitFor(() -> channels.searchView != null && channels.searchView == main.toolbar.getMenu().findItem(R.id.main_menu_search).getActionView()));
        // With false, SearchView sets the text without submitting it, so the lookup has to run
        // from the text alone.
        channels.searchView.setQuery("@stargazers", false);
        RecyclerView list = channels.getView().findViewById(R.id.fragment_main_channel_recycler_view);
        assertTrue(waitFor(() -> ChannelScreens.row(list, "Stargazers") != null));
        ChannelScreens.row(list, "Stargazers").performClick();

        // Opening the chat is asynchronous, so the detail container is polled until it holds a
        // ChatFragment.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        View chat = main.getSupportFragmentManager().findFragmentById(R.id.container_detail).getView();
        View footer = chat.findViewById(R.id.channel_reply_to_invite);
        // The footer must be visible before it is tapped, since it only shows to a user who has
        // not yet followed.
        assertTrue(waitFor(footer::isShown));
        footer.findViewById(R.id.reply_to_invitation_follow).performClick();
        assertTrue(waitFor(() -> server.role(bid, server.userId("989121232602")) == SubscriberRole.MEMBER));
        // The footer view is kept from before the follow, so this checks that same view becomes
        // hidden.
        assertTrue(waitFor(() -> !footer.isShown()));
        // Two members are counted: the owner and the user who just followed.
        assertTrue(waitFor(() -> ChannelScreens.find(chat.findViewById(R.id.toolbar), "2 members") != null));
    }
}
