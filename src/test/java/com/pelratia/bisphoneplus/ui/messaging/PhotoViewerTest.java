/*
 * Registers through MediaDownloadTest's helpers, has a peer send two generated photos, and waits
 * for both rows and both stored downloads. Tapping the bubble of the first photo row on screen
 * must open the shared-media viewer, found by its fragment tag. The viewer's toolbar title must
 * end with the gallery's "of" string followed by 2, the number of photos in the chat.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.PaddedRowHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Viewing a photo full screen: a tap on a downloaded photo of a one-to-one chat opens the viewer
 * on it, among the chat's photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class PhotoViewerTest {

    @Test
    public void aDownloadedPhotoOpensFullScreenAmongTheChatsPhotos() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232804", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232803");
        long me = server.userId("989121232803");
        String first = server.sendPhoto(peer, me, "first.png", MediaDownloadTest.png(320, 240));
        String second = server.sendPhoto(peer, me, "second.png", MediaDownloadTest.png(240, 320));

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> MediaDownloadTest.mediaRows(list) == 2 && MediaDownloadTest.downloaded(first, "jpg", 2) && MediaDownloadTest.downloaded(second, "jpg", 2)));
        // Idling the main looper lets the rows bind the finished downloads before the tap.
        ShadowLooper.idleMainLooper();
        MediaDownloadTest.row(list, PaddedRowHolder.class).findViewById(R.id.row_chat_bubble).performClick();
        // With two photos the title must end with the localized string, a space and 2; the
        // position shown before it is not checked.
        assertTrue(waitFor(() -> viewer(main) != null && viewer(main).toolbar.getTitle() != null
                && viewer(main).toolbar.getTitle().toString().endsWith(main.getString(R.string.gallery_of) + " 2")));
    }

    /**
     * Returns null until the viewer fragment has been added under its tag.
     */
    private static SharedMediaFragment2 viewer(MainActivity main) {
        return (SharedMediaFragment2) main.getSupportFragmentManager().findFragmentByTag("SharedMediaMainFragment");
    }

}
