/*
 * Opens discovery's search page and types three queries into its one EditText, checking the page
 * after each. The page holds two result lists, channels and tags, each with its own no-result
 * view. A text change alone must start each search, because no submit is sent. The last step taps
 * a tag and checks the list page it opens.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryListFragment;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryMainFragment;
import com.pelratia.bisphoneplus.ui.discovery.DiscoverySearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Searching discovery: a text that matches nothing lists nothing and says so, a part of a channel's
 * name lists that channel alone, and a tag found by a part of it lists its channel; Retry shows on
 * none of them.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySearchTest {

    @Test
    public void searchesByTextAndByTag() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232781", "Omid");
        // Names and tags are chosen so that "star" matches only the first channel's name, and
        // "astro" matches only its tag.
        server.createChannel(omid, "Stargazers", "stargazers", true, "Science", "astronomy");
        server.createChannel(omid, "Trail Runners", "trailrunners", true, "Sports", "running");
        MainActivity main = ChannelScreens.register("9121232782", "Nima");
        DiscoveryMainFragment discovery = ChannelScreens.discovery(main);
        assertTrue(waitFor(() -> ChannelScreens.find(discovery.getView(), "Trail Runners") != null));
        ChannelScreens.discoveryMenu(discovery, R.id.discovery_menu_search);
        assertTrue(waitFor(() -> ChannelScreens.top(discovery) instanceof DiscoverySearchFragment));
        View search = ChannelScreens.top(discovery).getView();
        EditText query = search.findViewById(R.id.search_edit_text);

        // "zzz" matches neither channel name nor tag.
        query.setText("zzz");
        // Both empty states are required: the channel list's and the tags list's.
        assertTrue(waitFor(() -> search.findViewById(R.id.general_recycler_plus_toolbar_no_result).isShown()
                && search.findViewById(R.id.discovery_tags_no_result).isShown()));
        assertNull(ChannelScreens.find(search, "Stargazers"));
        // A count of 2 means the no-results text shows once in each of the two lists.
        assertEquals(2, ChannelScreens.count(search, main.getString(R.string.conversation_no_results)));
        assertNull(ChannelScreens.find(search, main.getString(R.string.disco_empty_view_retry_button_label)));
        // setText replaces the whole query, so this search sees "star" alone.
        query.setText("star");
        assertTrue(waitFor(() -> ChannelScreens.find(search, "Stargazers") != null));
        assertNull(ChannelScreens.find(search, main.getString(R.string.disco_empty_view_retry_button_label)));
        // Checked only after Stargazers appeared, so the results are in when the other channel is
        // found missing.
        assertNull(ChannelScreens.find(search, "Trail Runners"));

        query.setText("astro");
        ViewGroup tags = search.findViewById(R.id.discovery_tags_recycler_view);
        // Tag rows show the tag with a leading #, and the wait is for the row matched by the
        // partial text.
        assertTrue(waitFor(() -> ChannelScreens.row(tags, "#astronomy") != null));
        ChannelScreens.row(tags, "#astronomy").performClick();
        // Tapping a tag pushes a DiscoveryListFragment, which must list the tag's channel.
        assertTrue(waitFor(() -> ChannelScreens.top(discovery) instanceof DiscoveryListFragment && ChannelScreens.find(ChannelScreens.top(discovery).getView(), "Stargazers") != null));
        assertNull(ChannelScreens.find(ChannelScreens.top(discovery).getView(), "Trail Runners"));
    }
}
