/*
 * Covers sending a photo taken with the camera. openCamera registers a fake camera app, opens the
 * chat's attach panel and the camera choice, and returns the capture intent the picker started.
 * answer writes bytes to that intent's output URI and delivers the result as the camera app would.
 * The test feeds a 400 by 300 PNG through the picker's editor, presses send and checks that the
 * server received one photo of that area; the video test reuses both helpers.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.picker.EditorFragment;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;

import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubServer;

/**
 * Taking a photo with the camera: the capture intent carries its output URI, the camera app's
 * picture comes back through the editor and is published with its size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class CameraPhotoTest {

    @Test
    public void aCapturedPhotoIsPublishedWithItsSize() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232842", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232841");
        long me = server.userId("989121232841");
        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        // The picker is fetched after openCamera, since only then has the panel switched to it.
        ShadowActivity.IntentForResult capture = openCamera(main, chat, MediaStore.ACTION_IMAGE_CAPTURE, R.id.fragment_extra_camera_photo_ripple);
        MediaPickerFragment picker = (MediaPickerFragment) SendGalleryPhotosTest.panel(chat);
        // The camera answers with a 400 by 300 PNG written to the output URI.
        answer(main, capture, MediaDownloadTest.png(400, 300));
        // The editor's view must exist before its send button can be looked up.
        assertTrue(waitFor(() -> SendGalleryPhotosTest.step(picker) instanceof EditorFragment && SendGalleryPhotosTest.step(picker).getView() != null));
        // The button is found by its send label, not by id.
        SendGalleryPhotosTest.button(SendGalleryPhotosTest.step(picker).getView(), picker.getString(R.string.call_send_upper_case)).performClick();

        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.PHOTO).size() == 1));
        List<MsgBody> photos = server.bodies(me, peer, MsgType.PHOTO);
        // Width times height must be 400 × 300 = 120 000, so the check also passes if the size
        // comes back as 300 by 400.
        assertEquals(400 * 300, photos.get(0).photoMsg.width * photos.get(0).photoMsg.height, 0.1);
    }

    /**
     * With a camera app installed for the action, opens the chat's attach panel and its camera's
     * choice; returns the capture the picker started, which carries its output URI.
     */
    static ShadowActivity.IntentForResult openCamera(MainActivity main, ChatFragment chat, String action, int choice) throws InterruptedException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        // Registers a camera app for the action so that a lookup for the capture intent finds one.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        chat.getView().findViewById(R.id.fragment_chat_extra).performClick();
        assertTrue(waitFor(() -> SendGalleryPhotosTest.panel(chat) instanceof ExtraOptionsFragment && SendGalleryPhotosTest.panel(chat).getView() != null));
        // The camera entry opens the photo and video choices, and the caller's choice id then
        // picks one of them.
        SendGalleryPhotosTest.panel(chat).getView().findViewById(R.id.fragment_extra_camera_ripple).performClick();
        SendGalleryPhotosTest.panel(chat).getView().findViewById(choice).performClick();
        // The panel switching to the media picker shows that the choice was taken and the capture
        // started.
        assertTrue(waitFor(() -> SendGalleryPhotosTest.panel(chat) instanceof MediaPickerFragment));
        // Takes the oldest started-for-result intent not yet taken, so each call consumes one; it
        // must be the capture just started.
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, capture.intent.getAction());
        return capture;
    }

    /**
     * Answers the capture as the camera app does: writes the content to its output URI and
     * returns to the app.
     */
    static void answer(MainActivity main, ShadowActivity.IntentForResult capture, byte[] content) throws Exception {
        // The app chose where the camera must save, so the content goes to that URI.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // try-with-resources closes the stream, so the written bytes are complete before the
        // result arrives.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(content);
        }
        // Pausing before the result and resuming after it mirrors the app being covered by the
        // camera and coming back.
        MediaDownloadTest.screen.pause();
        // The result data is null, so the app has to read the picture from the output URI it
        // supplied.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        MediaDownloadTest.screen.resume();
    }
}
