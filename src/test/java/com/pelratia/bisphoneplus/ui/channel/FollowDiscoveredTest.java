/*
 * Sets up a discoverable channel with one post, then opens its profile from discovery, waits for
 * it to load and follows. Once the server lists the user as a member, a second post is published.
 * View channel then opens the chat inside the discovery fragment, and both posts must appear in
 * the chat's list.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.bord.type.SubscriberRole;
import stubs.server.StubServer;

/**
 * Following a discovered channel that has one post: from the channel's profile in discovery the
 * user follows it and views it, and its chat shows the post and the one posted live just after
 * the follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowDiscoveredTest {

    @Test
    public void followedChannelShowsItsOnePost() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232651", "Omid");
        long bid = server.createChannel(omid, "Stargazers", "stargazers", true, "Science", "astronomy");
        // This post exists before the user registers, so it can only arrive as channel history.
        server.publishText(omid, bid, "First light");
        MainActivity main = ChannelScreens.register("9121232652", "Nima");
        ChannelProfileFragment profile = ChannelScreens.discoveredProfile(main, "Stargazers");
        assertTrue(waitFor(() -> ChannelScreens.find(profile.getView(), "Science") != null));
        profile.getView().findViewById(R.id.fragment_channel_profile_following).performClick();
        // The second post is published only after the server lists the user as a member, so it
        // reaches the chat as a live post.
        assertTrue(waitFor(() -> server.role(bid, server.userId("989121232652")) == SubscriberRole.MEMBER));
        server.publishText(omid, bid, "Second light");

        profile.getView().findViewById(R.id.fragment_channel_profile_view_channel).performClick();
        // The chat is shown inside the discovery fragment that parents the profile, so its
        // container is searched there, not in the activity.
        Fragment discovery = profile.getParentFragment();
        assertTrue(waitFor(() -> discovery.getChildFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment));
        View chat = discovery.getChildFragmentManager().findFragmentById(R.id.container).getView();
        // Both texts are required in the same list, so a chat showing only history or only live
        // posts fails.
        assertTrue(waitFor(() -> ChannelScreens.find(chat.findViewById(R.id.fragment_chat_listView), "First light") != null
                && ChannelScreens.find(chat.findViewById(R.id.fragment_chat_listView), "Second light") != null));
    }
}
