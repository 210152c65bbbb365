/*
 * Walks the discovery screen to its categories page and then into one category, with two
 * discoverable channels in different categories set up on the server. Each page is found with top,
 * which returns the fragment on top of discovery. The wait on each page is for content to appear,
 * so the Retry and absence checks run on loaded pages.
 */
package com.pelratia.bisphoneplus.ui.channel;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.discovery.CategoryFragment;
import com.pelratia.bisphoneplus.ui.discovery.ChannelCategoriesFragment;
import com.pelratia.bisphoneplus.ui.discovery.DiscoveryMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Browsing discovery by category: the categories page lists the categories of the discoverable
 * channels, and a category's page lists its channel and not another category's; Retry shows on
 * none of these loaded pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryCategoriesTest {

    @Test
    public void aCategoryListsItsChannels() throws Exception {
        StubServer server = StubServer.shared();
        long omid = server.addUser("989121232771", "Omid");
        // Two channels in different categories let the category page be checked both for its own
        // channel and against the other one.
        server.createChannel(omid, "Stargazers", "stargazers", true, "Science");
        server.createChannel(omid, "Trail Runners", "trailrunners", true, "Sports");
        MainActivity main = ChannelScreens.register("9121232772", "Nima");
        DiscoveryMainFragment discovery = ChannelScreens.discovery(main);
        // A channel row on the main page shows it has loaded before Retry is checked to be absent.
        assertTrue(waitFor(() -> ChannelScreens.find(discovery.getView(), "Trail Runners") != null));
        // The Retry label comes from resources, so the checks follow the app's string.
        String retry = main.getString(R.string.disco_empty_view_retry_button_label);
        assertNull(ChannelScreens.find(discovery.getView(), retry));
        // The page opens after this call returns, so the next line polls top rather than reading
        // it once.
        ChannelScreens.discoveryMenu(discovery, R.id.discovery_menu_category);

        assertTrue(waitFor(() -> ChannelScreens.top(discovery) instanceof ChannelCategoriesFragment));
        ViewGroup categories = ChannelScreens.top(discovery).getView().findViewById(R.id.general_recycler_plus_toolbar_recycler_view);
        // Both category rows are required, so a list holding only one discoverable category fails.
        assertTrue(waitFor(() -> ChannelScreens.row(categories, "Science") != null && ChannelScreens.row(categories, "Sports") != null));
        assertNull(ChannelScreens.find(ChannelScreens.top(discovery).getView(), retry));
        ChannelScreens.row(categories, "Science").performClick();
        assertTrue(waitFor(() -> ChannelScreens.top(discovery) instanceof CategoryFragment && ChannelScreens.find(ChannelScreens.top(discovery).getView(), "Stargazers") != null));
        // Absence is checked only after Stargazers showed up, so an empty page still loading
        // cannot pass.
        assertNull(ChannelScreens.find(ChannelScreens.top(discovery).getView(), "Trail Runners"));
        assertNull(ChannelScreens.find(ChannelScreens.top(discovery).getView(), retry));
    }
}
