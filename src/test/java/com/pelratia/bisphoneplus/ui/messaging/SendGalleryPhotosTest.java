/*
 * Sends two gallery photos under Robolectric with the stub server. The Gallery content provider,
 * registered under the MediaStore authority, answers image queries from a static file array that
 * the test fills with two PNGs before opening the chat. The panel and step helpers, also used by
 * SendFilesTest, read the fragment in the container of the chat and of the picker. Together they
 * move through folder picking, item ticking, the editor, a crop and the send button. The test then
 * checks that exactly two PHOTO bodies arrive, with different OIDs and with the pictures' areas. A
 * second test checks that two back-to-back calls to MessageRepository.currentTimestamp return
 * different values.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.picker.CropImageFragment;
import com.pelratia.bisphoneplus.gallery.picker.EditorFragment;
import com.pelratia.bisphoneplus.gallery.picker.FolderPickerFragment;
import com.pelratia.bisphoneplus.gallery.picker.ItemPickerFragment;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.ui.MainActivity;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.PhotoMsg;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Sending photos from the gallery: two pictures ticked in the picker, the first cropped, are
 * uploaded and published once each, with their sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class SendGalleryPhotosTest {

    /**
     * The device's media store, holding the pictures of the camera folder.
     */
    public static final class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query builds its rows from it.
         */
        static File[] pictures;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only the external images URI gets rows; any other URI gets an empty cursor with the
         * requested columns. Each picture becomes one row, and each column is filled from its name
         * in the projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return cursor;
            for (int i = 0; i < pictures.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        // The id is the picture's index plus one, so the ids are 1 and 2.
                        case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                        case MediaStore.Images.Media.BUCKET_ID: row[c] = 1; break;
                        case MediaStore.Images.Media.DATA: row[c] = pictures[i].getPath(); break;
                        // Any other requested column gets the file's last-modified time in
                        // seconds.
                        default: row[c] = pictures[i].lastModified() / 1000; break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void twoTickedPhotosArePublishedOnceEachWithTheirSizes() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232812", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232811");
        long me = server.userId("989121232811");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // The static array must be filled before the provider answers queries; it is read on each
        // query.
        Gallery.pictures = new File[] {new File(camera, "one.png"), new File(camera, "two.png")};
        Files.write(Gallery.pictures[0].toPath(), MediaDownloadTest.png(320, 240));
        Files.write(Gallery.pictures[1].toPath(), MediaDownloadTest.png(200, 300));
        // Registering under MediaStore.AUTHORITY sends the app's media queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        chat.getView().findViewById(R.id.fragment_chat_extra).performClick();
        assertTrue(waitFor(() -> panel(chat) instanceof ExtraOptionsFragment && panel(chat).getView() != null));
        panel(chat).getView().findViewById(R.id.fragment_extra_gallery_ripple).performClick();
        // Opening the gallery puts MediaPickerFragment in the chat's container, and
        // FolderPickerFragment in the picker's own container.
        assertTrue(waitFor(() -> panel(chat) instanceof MediaPickerFragment && step(panel(chat)) instanceof FolderPickerFragment));
        MediaPickerFragment picker = (MediaPickerFragment) panel(chat);
        RecyclerView folders = step(picker).getView().findViewById(R.id.fragment_folder_picker_gridView);
        assertTrue(waitFor(() -> folders.getChildCount() > 0));
        folders.getChildAt(0).performClick();
        assertTrue(waitFor(() -> step(picker) instanceof ItemPickerFragment && step(picker).getView() != null));
        RecyclerView items = step(picker).getView().findViewById(R.id.fragment_item_picker_gridView);
        // The camera folder is expected to show exactly the two pictures, one cell each.
        assertTrue(waitFor(() -> items.getChildCount() == 2));
        items.getChildAt(0).performClick();
        items.getChildAt(1).performClick();
        // The tick button confirms the two selections and leads to the editor.
        picker.getView().findViewById(R.id.media_picker_toolbar_tik).performClick();
        assertTrue(waitFor(() -> step(picker) instanceof EditorFragment && step(picker).getView() != null));
        // Buttons are found by their label text through the button helper.
        button(step(picker).getView(), picker.getString(R.string.gallery_crop_image_menu_crop)).performClick();
        assertTrue(waitFor(() -> step(picker) instanceof CropImageFragment && step(picker).getView() != null));
        // Lets the crop screen finish its posted setup before its OK item is used.
        ShadowLooper.idleMainLooper();
        assertTrue(picker.toolbar.getMenu().performIdentifierAction(R.id.crop_image_ok, 0));
        assertTrue(waitFor(() -> step(picker) instanceof EditorFragment && step(picker).getView() != null));
        button(step(picker).getView(), picker.getString(R.string.call_send_upper_case)).performClick();

        // The first wait needs at least two photos.
        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.PHOTO).size() >= 2));
        // The result of this second wait is ignored; it only gives any extra publish time to
        // arrive, so the exact count below can detect a duplicate.
        waitFor(() -> server.bodies(me, peer, MsgType.PHOTO).size() > 2);
        List<MsgBody> photos = server.bodies(me, peer, MsgType.PHOTO);
        assertEquals(2, photos.size());
        PhotoMsg one = photos.get(0).photoMsg;
        PhotoMsg two = photos.get(1).photoMsg;
        assertNotEquals(one.OID, two.OID);
        // The sum of the areas, 320*240 + 200*300 = 136800, is the same in either arrival order.
        assertEquals(one.width * one.height + two.width * two.height, 320 * 240 + 200 * 300, 0.1);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        // The chat list must also show two picture rows.
        assertTrue(waitFor(() -> MediaDownloadTest.pictures(list) == 2));
    }

    @Test
    public void uploadsNamedInTheSameMillisecondGetDifferentNames() {
        // Two calls in a row must return different values, even within the same millisecond.
        assertNotEquals(MessageRepository.currentTimestamp(), MessageRepository.currentTimestamp());
    }

    /**
     * The fragment currently in the chat's R.id.container, or null.
     */
    static Fragment panel(ChatFragment chat) {
        return chat.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The picker's current step, found in the picker's own container of the same id.
     */
    static Fragment step(Fragment picker) {
        return picker.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Depth-first search for the first Button whose text equals the label, or null.
     */
    static View button(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
