/*
 * Opens the peer's chat and taps the extra-options button, then that panel's gallery entry, to
 * reach the media picker; SendGalleryPhotosTest.panel reads the chat's current panel. A text file
 * whose name has no extension is written to external storage and handed to the picker as a
 * successful activity result. The test waits for the picker's general image error text to appear
 * under the app's root view. It then checks that the panel is still the same picker.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stubs.server.StubServer;

/**
 * A file with no extension handed back to the chat's media picker, so of no known type, is
 * refused with a message; the picker stays open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class PickedFileOfUnknownTypeTest {
    @Test
    public void aPickedFileOfUnknownTypeIsRefusedWithAMessage() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232882", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232881");
        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        chat.getView().findViewById(R.id.fragment_chat_extra).performClick();
        // The panel must be an ExtraOptionsFragment and must already have its view before its
        // gallery entry can be tapped.
        assertTrue(waitFor(() -> SendGalleryPhotosTest.panel(chat) instanceof ExtraOptionsFragment && SendGalleryPhotosTest.panel(chat).getView() != null));
        SendGalleryPhotosTest.panel(chat).getView().findViewById(R.id.fragment_extra_gallery_ripple).performClick();
        assertTrue(waitFor(() -> SendGalleryPhotosTest.panel(chat) instanceof MediaPickerFragment));
        MediaPickerFragment picker = (MediaPickerFragment) SendGalleryPhotosTest.panel(chat);

        // The file name has no dot, so no extension can give its type.
        File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "shopping list".getBytes("UTF-8"));
        // Calls the picker's result handler directly, as if the chosen file had come back from
        // another app.
        picker.onActivityResult(701, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        String refused = picker.getString(R.string.gallery_picker_activity_general_set_image_error);
        // The message is searched for anywhere under the root view held by Main.viewRef.
        assertTrue(waitFor(() -> ChatScreen.holds(Main.viewRef.get().getRootView(), refused)));
        assertTrue(SendGalleryPhotosTest.panel(chat) == picker);
    }
}
