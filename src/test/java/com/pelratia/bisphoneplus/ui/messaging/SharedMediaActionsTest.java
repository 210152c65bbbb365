/*
 * Checks the share, open-elsewhere and save actions on a photo opened from a chat's shared media.
 * A peer sends one 320 by 240 PNG and the chat downloads it. The test then reaches the profile's
 * media grid through SharedMediaTest.openSharedMedia and taps the photo to open the media browser.
 * After that it fires each toolbar action in turn. The share and open actions are read back from
 * the chooser intents the app starts, via chosen, and saving is checked by the copied file's
 * length.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.browser.MediaBrowserFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stubs.server.StubServer;

/**
 * Sharing, saving and opening a photo from the profile's media browser: the share and open
 * choosers carry the photo's FileProvider URI, and saving copies it into the public pictures
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class SharedMediaActionsTest {

    @Test
    public void aBrowsedPhotoIsSharedOpenedElsewhereAndSavedToTheGallery() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232882", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232881");
        long me = server.userId("989121232881");
        // The returned key names the stored file; the checks below match the key followed by .jpg.
        String photo = server.sendPhoto(peer, me, "first.png", MediaDownloadTest.png(320, 240));

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        // The photo must be both shown and downloaded before the grid is opened, since the actions
        // below work on that stored file.
        assertTrue(waitFor(() -> MediaDownloadTest.mediaRows(list) == 1 && MediaDownloadTest.downloaded(photo, "jpg", 2)));
        SharedMediaFragment grid = SharedMediaTest.openSharedMedia(main, chat);
        RecyclerView items = grid.getView().findViewById(R.id.fragment_shared_media_gridView);
        assertTrue(waitFor(() -> SharedMediaTest.shownPhotos(items) == 1));
        items.getChildAt(1).performClick();
        assertTrue(waitFor(() -> SharedMediaTest.find(main.getSupportFragmentManager().getFragments(), MediaBrowserFragment.class) != null));
        // The toolbar belongs to the grid's parent fragment; the test waits for its share item
        // before firing any menu action.
        Toolbar toolbar = ((SharedMediaFragment2) grid.getParentFragment()).toolbar;
        assertTrue(waitFor(() -> toolbar.getMenu().findItem(R.id.share) != null));

        toolbar.getMenu().performIdentifierAction(R.id.share, 0);
        // chosen consumes the next activity the app started, so each action is checked right after
        // it fires and before the next one starts another.
        Intent share = chosen(Intent.ACTION_SEND);
        assertEquals("image/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(photo + ".jpg"));

        toolbar.getMenu().performIdentifierAction(R.id.open_in_other, 0);
        Intent open = chosen(Intent.ACTION_VIEW);
        // The open intent carries a content URI rather than a file path, and its path still ends
        // with the stored file's name.
        assertEquals("content", open.getData().getScheme());
        assertTrue(open.getData().getPath().endsWith(photo + ".jpg"));

        toolbar.getMenu().performIdentifierAction(R.id.save_to_gallery, 0);
        File saved = new File(MediaStorage.getMediaDirectoryPath(2), photo + ".jpg");
        assertTrue(waitFor(saved::exists));
        // Equal lengths between the stored file and the saved one are taken as the copy check;
        // contents are not compared.
        assertEquals(MediaStorage.getFileByKey(photo, "jpg", 2).length(), saved.length());
    }

    /**
     * Takes the next activity started in the application, asserts it is a chooser whose wrapped
     * intent has the given action, and returns that wrapped intent. Each call consumes one started
     * activity, so calls must follow the order in which actions were fired.
     */
    private static Intent chosen(String action) {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, chosen.getAction());
        return chosen;
    }
}
