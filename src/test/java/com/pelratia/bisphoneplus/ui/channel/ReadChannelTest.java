/*
 * Seeds the stub server with a channel of forty posts by another user, finds it by searching its
 * @id and opens it in the detail container. It checks that the newest post shows a view count of 1
 * and that scrolling to the top brings in the first post. After following, the test drops the
 * client's connection on the server, publishes a post and expects it to show. A listener on the
 * network manager then records state changes while two more posts arrive, and none may be
 * UPDATING.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.bord.type.SubscriberRole;
import stubs.server.StubServer;

/**
 * Reading a channel of forty posts found by its @id: the shown posts are reported as viewed and
 * show the view count the server keeps, and scrolling up loads the older posts. Once the user
 * follows it, a post made while the server has dropped the connection shows after the app
 * reconnects by itself, and so do the next two live posts, with no further reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadChannelTest {

    @Test
    public void viewsAreCountedAndOlderPostsLoad() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232731", "Omid");
        long bid = server.createChannel(omid, "Stargazers", "stargazers", true);
        // Posts are numbered 1 to 40 in publish order, so Post 40 is the newest and Post 1 the
        // oldest.
        for (int i = 1; i <= 40; i++) {
            server.publishText(omid, bid, "Post " + i);
        }
        MainActivity main = ChannelScreens.register("9121232732", "Nima");
        RecyclerView found = ChannelScreens.search(main, "@stargazers");
        assertTrue(waitFor(() -> ChannelScreens.row(found, "Stargazers") != null));
        ChannelScreens.row(found, "Stargazers").performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));

        RecyclerView posts = main.getSupportFragmentManager().findFragmentById(R.id.container_detail).getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> {
            View post = ChannelScreens.row(posts, "Post 40");
            TextView views = post == null ? null : post.findViewById(R.id.chat_view_count_text);
            // The count must be visible and read exactly 1, the single view reported by this one
            // reader.
            return views != null && views.isShown() && "1".equals(views.getText().toString());
        }));
        assertTrue(waitFor(() -> {
            // The scroll is asked for again on each poll, so rows that arrive while older posts
            // load are scrolled past as well.
            posts.smoothScrollToPosition(0);
            return ChannelScreens.row(posts, "Post 1") != null;
        }));

        View chat = main.getSupportFragmentManager().findFragmentById(R.id.container_detail).getView();
        chat.findViewById(R.id.reply_to_invitation_follow).performClick();
        // Following is confirmed by the reader's role on the server before the connection is cut.
        assertTrue(waitFor(() -> server.role(bid, server.userId("989121232732")) == SubscriberRole.MEMBER));
        // Post 41 is published while the reader is disconnected, so it can show only after the app
        // reconnects on its own.
        server.disconnect("989121232732");
        server.publishText(omid, bid, "Post 41");
        assertTrue(waitFor(() -> shown(posts, "Post 41")));
        // The listener is added only after Post 41 shows, so it records states from the live posts
        // alone. The copy-on-write list takes adds from whichever thread reports them.
        List<NetworkStateListener.NetworkState> states = new CopyOnWriteArrayList<>();
        NetworkManager.getInstance().addStateListener(states::add);
        for (String text : new String[]{"Post 42", "Post 43"}) {
            server.publishText(omid, bid, text);
            // Passing the text as the failure message names the post that did not arrive.
            assertTrue(text, waitFor(() -> shown(posts, text)));
        }
        // An UPDATING state is taken as a reconnect, and none may happen while the two live posts
        // arrive.
        assertFalse(states.contains(NetworkStateListener.NetworkState.UPDATING));
    }

    private static boolean shown(RecyclerView posts, String text) {
        // Scrolling to the last adapter position first lays out the newest post, so the row lookup
        // can find it.
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        return ChannelScreens.row(posts, text) != null;
    }
}
