/*
 * Checks board post notifications and channel muting. A peer creates a group and a channel and
 * adds the registered user as admin of both, after which the test waits for the app to show both
 * as joined. The peer's posts to each must then show a notification. The test mutes the channel
 * through its row menu on the Channels tab and waits for the muted policy to reach the board. A
 * new channel post must then stay silent while a group post still notifies. The helpers search
 * notification extras, find a channel row by name, and click a popup menu item by walking window
 * roots.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.group.ChannelListFragment;

import com.roughike.bottombar.BottomBar;

import core.comn.type.MutePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Notifications of board posts: another user's post in a joined group and in a joined channel
 * each show a notification; once the channel is muted from its row menu, its posts do not.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardNotificationTest {

    @Test
    public void groupAndChannelPostsNotifyUnlessMuted() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232302", "Omid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232301"), server.verificationCode("989121232301"), "Sara")).setup().get();
        long me = server.userId("989121232301");
        long group = server.createGroup(peer, "Hikers");
        long channel = server.createChannel(peer, "Stargazers", null, false);
        server.addAdmin(peer, group, me);
        server.addAdmin(peer, channel, me);
        // Posts are only sent once both boards show as joined in the app.
        assertTrue(waitFor(() -> joined(group) && joined(channel)));

        server.publishText(peer, group, "Trail at dawn");
        assertTrue(waitFor(() -> notified("Trail at dawn")));
        server.publishText(peer, channel, "Comet tonight");
        assertTrue(waitFor(() -> notified("Comet tonight")));

        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_channels).performClick();
        ShadowLooper.idleMainLooper();
        // Picks the channel list out of the activity's fragments; get() throws if the Channels tab
        // did not add it.
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ChannelListFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_main_channel_recycler_view);
        // Rows are bound after layout, so the test waits for the named row to appear.
        assertTrue(waitFor(() -> row(list, "Stargazers") != null));
        // The row's extra layout opens a popup menu in its own window, which clickMenuItem then
        // searches.
        row(list, "Stargazers").findViewById(R.id.row_main_channel_extra_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clickMenuItem("Mute"));
        // Muting is stored on the board, and the test waits for it before posting so the next
        // channel post meets the muted policy.
        assertTrue(waitFor(() -> BoardManager.getInstance().getBoard(channel).mute.policy == MutePolicy.MUTE));

        server.publishText(peer, channel, "Meteor shower");
        server.publishText(peer, group, "Bring water");
        // The group post is sent after the channel post and awaited first, so the channel check
        // below runs only after a later post has been handled.
        assertTrue(waitFor(() -> notified("Bring water")));
        assertFalse(notified("Meteor shower"));
    }

    /**
     * A board counts as joined only once it exists in BoardManager and reports joining.
     */
    private static boolean joined(long bid) {
        SubscriberInfo board = BoardManager.getInstance().getBoard(bid);
        return board != null && board.isJoining();
    }

    /**
     * Whether a shown notification holds the text in its title, text or lines.
     */
    private static boolean notified(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Every extra is checked, so the title, text, big text and inbox lines all count
            // without naming their keys.
            for (String key : notification.extras.keySet()) {
                Object value = notification.extras.get(key);
                // Arrays such as inbox lines are searched item by item; any other value is treated
                // as a one-item array.
                Object[] values = value instanceof Object[] ? (Object[]) value : new Object[]{value};
                for (Object item : values) {
                    // Matches a substring on char sequences only, so Strings and styled text both
                    // match while other types are skipped.
                    if (item instanceof CharSequence && item.toString().contains(text)) return true;
                }
            }
        }
        return false;
    }

    private static View row(RecyclerView list, String name) {
        // Only the recycler's attached children are scanned, so a row scrolled off screen is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.row_main_channel_name);
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Clicks the item of the shown popup menu that has the title.
     */
    private static boolean clickMenuItem(String title) {
        // A popup menu sits in its own window rather than among the activity's views, so every
        // root view is searched.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String root : windows.getViewRootNames()) {
            ListView items = find(windows.getRootView(root));
            // A root with no ListView gives null, and the loop condition then skips it.
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
                // Items are matched on their string form; the first match is clicked and its
                // result returned, and false means no window held a matching item.
                if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                    return items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                }
            }
        }
        return false;
    }

    private static ListView find(View view) {
        // Searches depth-first, the view itself and then each child subtree in order, returning
        // the first ListView found in that order.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
