package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.gallery.picker.VideoEditorFragment;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.VideoRowHolder;

import core.comn.type.MsgType;
import core.comn.type.VideoMsg;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;

/**
 * Recording a video with the camera: the capture intent carries its output URI, the camera app's
 * recording comes back through the video editor and reaches the peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class CameraVideoTest {

    @Test
    public void aRecordedVideoReachesThePeer() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232862", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232861");
        long me = server.userId("989121232861");
        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        ShadowActivity.IntentForResult capture = CameraPhotoTest.openCamera(main, chat, MediaStore.ACTION_VIDEO_CAPTURE, R.id.fragment_extra_camera_video_ripple);
        MediaPickerFragment picker = (MediaPickerFragment) SendGalleryPhotosTest.panel(chat);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = new File(MediaStorage.getDirectoryPath(9), output.getLastPathSegment()).getPath();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2400");
        // The host reads a first frame, asked for without a time, at 1 us.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        CameraPhotoTest.answer(main, capture, new byte[50000]);
        assertTrue(waitFor(() -> SendGalleryPhotosTest.step(picker) instanceof VideoEditorFragment && SendGalleryPhotosTest.step(picker).getView() != null));
        SendGalleryPhotosTest.button(SendGalleryPhotosTest.step(picker).getView(), picker.getString(R.string.call_send_upper_case)).performClick();

        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.VIDEO).size() == 1));
        VideoMsg sent = server.bodies(me, peer, MsgType.VIDEO).get(0).videoMsg;
        assertEquals(50000, sent.size, 0.1);
        assertEquals(2, sent.duration, 0.1);
        assertEquals(320 * 240, sent.width * sent.height, 0.1);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> MediaDownloadTest.row(list, VideoRowHolder.class) != null));
    }
}
