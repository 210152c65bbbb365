/*
 * Checks that a peer's profile lists the chat's media. The peer sends two photos and a 20000-byte
 * PDF, and the chat downloads the photos. openSharedMedia then walks from the chat's title bar to
 * the profile and its shared media row, waiting at each step for the next fragment and its views.
 * find searches fragments depth-first through child fragment managers, since the grid sits inside
 * a parent fragment. The grid must show both photos, and after the toolbar spinner moves to its
 * second entry it must hold the single file row.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactProfileFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stubs.server.StubServer;

/**
 * Browsing a chat's shared media: the peer's profile, opened from the chat's title, lists the
 * chat's photos in its media grid and the chat's files under the files tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class SharedMediaTest {

    @Test
    public void theProfileShowsTheChatsPhotosAndFiles() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232872", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232871");
        long me = server.userId("989121232871");
        String first = server.sendPhoto(peer, me, "first.png", MediaDownloadTest.png(320, 240));
        String second = server.sendPhoto(peer, me, "second.png", MediaDownloadTest.png(240, 320));
        // The body's content is never checked, only the file name below, so a blank 20000-byte
        // array is enough.
        server.sendFile(peer, me, "report.pdf", new byte[20000]);

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        // Three media rows stand for two photos and the file; only the two photos must also be
        // downloaded before the grid is opened.
        assertTrue(waitFor(() -> MediaDownloadTest.mediaRows(list) == 3 && MediaDownloadTest.downloaded(first, "jpg", 2) && MediaDownloadTest.downloaded(second, "jpg", 2)));
        SharedMediaFragment grid = openSharedMedia(main, chat);
        RecyclerView items = grid.getView().findViewById(R.id.fragment_shared_media_gridView);
        // Only cells whose image already has a drawable count, so cells still loading keep the
        // count below two.
        assertTrue(waitFor(() -> shownPhotos(items) == 2));

        Spinner tabs = ((SharedMediaFragment2) grid.getParentFragment()).toolbar.findViewById(R.id.spinner_nav);
        // After selecting the spinner's second entry, the same grid view is expected to hold one
        // child, the PDF's row.
        tabs.setSelection(1);
        assertTrue(waitFor(() -> items.getChildCount() == 1));
        assertTrue(ChatScreen.holds(items.getChildAt(0), "report.pdf"));
    }

    /**
     * Opens the peer's profile from the chat's title and its shared media row; returns the media
     * grid it shows.
     */
    static SharedMediaFragment openSharedMedia(MainActivity main, ChatFragment chat) throws InterruptedException {
        // The title bar is outside the chat fragment's own view, so it is looked up from the root
        // view.
        chat.getView().getRootView().findViewById(R.id.toolbar_parent).performClick();
        // Both the profile and its shared media row must exist before the click, because
        // sharedMediaRow returns null until the profile's view and that row are present.
        assertTrue(waitFor(() -> find(main.getSupportFragmentManager().getFragments(), ContactProfileFragment.class) != null
                && sharedMediaRow(find(main.getSupportFragmentManager().getFragments(), ContactProfileFragment.class)) != null));
        sharedMediaRow(find(main.getSupportFragmentManager().getFragments(), ContactProfileFragment.class)).performClick();
        // The grid's view is awaited too, since callers read views from it right away.
        assertTrue(waitFor(() -> find(main.getSupportFragmentManager().getFragments(), SharedMediaFragment.class) != null
                && find(main.getSupportFragmentManager().getFragments(), SharedMediaFragment.class).getView() != null));
        return find(main.getSupportFragmentManager().getFragments(), SharedMediaFragment.class);
    }

    /**
     * The grid's cells that show a photo.
     */
    static int shownPhotos(RecyclerView grid) {
        int shown = 0;
        // Only children currently attached to the grid are counted; a cell without the image view,
        // or whose image has no drawable yet, is skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView photo = grid.getChildAt(i).findViewById(R.id.gallery_photo_grid_item_imageView);
            if (photo != null && photo.getDrawable() != null) shown++;
        }
        return shown;
    }

    /**
     * Returns the profile row whose title equals the shared media string, or null when the profile
     * has no view yet or no attached row has that title.
     */
    private static View sharedMediaRow(ContactProfileFragment profile) {
        if (profile.getView() == null) return null;
        RecyclerView rows = profile.getView().findViewById(R.id.contact_profile_recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.row_profile_title);
            if (title != null && profile.getString(R.string.gallery_shared_media).equals(title.getText().toString())) return rows.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first: each fragment is tested before its children, and the first match in list order
     * wins; returns null when nothing matches, including for an empty list.
     */
    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T nested = find(fragment.getChildFragmentManager().getFragments(), type);
            if (nested != null) return nested;
        }
        return null;
    }
}
