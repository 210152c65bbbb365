/*
 * Sends a camera recording and checks what reaches the peer. Robolectric's media shadows are
 * primed before the capture is answered: an AVC encoder is listed, and the file behind the
 * capture's output URI gets a 1280 by 720 track, a duration and a frame. After the video editor
 * opens, 360p is chosen and send is pressed. The transcoding service the app asked to start is
 * then run by hand. The test checks the server's single video message for size, duration and area,
 * and waits for a video row in the chat.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bisphone.com.transcoderlib.core.TranscodeService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Spinner;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;

/**
 * Recording a video with the camera: the capture intent carries its output URI, the camera app's
 * recording comes back through the video editor, is transcoded to the chosen quality and reaches
 * the peer.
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
        // Lists an AVC encoder that supports up to 1920 by 1080, so a search for a video encoder
        // finds one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build())
                .build());
        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        ShadowActivity.IntentForResult capture = CameraPhotoTest.openCamera(main, chat, MediaStore.ACTION_VIDEO_CAPTURE, R.id.fragment_extra_camera_video_ripple);
        MediaPickerFragment picker = (MediaPickerFragment) SendGalleryPhotosTest.panel(chat);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shadows below are keyed by this path, which joins MediaStorage's directory for 9
        // with the output URI's last segment; it must equal the path the app reads for them to
        // apply.
        String path = new File(MediaStorage.getDirectoryPath(9), output.getLastPathSegment()).getPath();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // 2 000 000 us is two seconds.
        video.setLong(MediaFormat.KEY_DURATION, 2000000L);
        // The 16 bytes give the extractor sample data to return for the track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2400");
        // The host reads a first frame, asked for without a time, at 1 us.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        // 300 000 zero bytes are written to the output URI as the recording.
        CameraPhotoTest.answer(main, capture, new byte[300000]);
        assertTrue(waitFor(() -> SendGalleryPhotosTest.step(picker) instanceof VideoEditorFragment && SendGalleryPhotosTest.step(picker).getView() != null));
        // The quality spinner is taken as the editor root's second child, so a change in that
        // layout's child order breaks this line.
        Spinner quality = (Spinner) ((ViewGroup) SendGalleryPhotosTest.step(picker).getView()).getChildAt(1);
        // Waits for the spinner's five quality options to be filled in.
        assertTrue(waitFor(() -> quality.getCount() == 5));
        // Index 3 is checked to be 360p, the option the size estimate below depends on.
        quality.setSelection(3);
        assertEquals("360p", quality.getSelectedItem());
        SendGalleryPhotosTest.button(SendGalleryPhotosTest.step(picker).getView(), picker.getString(R.string.call_send_upper_case)).performClick();
        // The system starts the transcoder's service with the app's intent.
        assertTrue(waitFor(() -> compress(main) != null));
        // Robolectric only records started services, so the service is built with the app's own
        // intent and given one start command with flags 0 and start id 1.
        Robolectric.buildService(TranscodeService.class, compress(main)).create().startCommand(0, 1);

        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.VIDEO).size() == 1));
        VideoMsg sent = server.bodies(me, peer, MsgType.VIDEO).get(0).videoMsg;
        // The size is the 360p estimate: 500 kbps over two seconds.
        assertEquals(125000, sent.size, 0.1);
        assertEquals(2, sent.duration, 0.1);
        // The area 1280 × 720 = 921 600, so the check holds whichever side is reported as the
        // width.
        assertEquals(1280 * 720, sent.width * sent.height, 0.1);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        // A video row must appear in the chat list for the sent message.
        assertTrue(waitFor(() -> MediaDownloadTest.row(list, VideoRowHolder.class) != null));
    }

    private static Intent compress(MainActivity main) {
        // Returns the first started service whose component is the transcoder, or null while none
        // has started, which the wait above polls for.
        for (Intent started : shadowOf(main.getApplication()).getAllStartedServices()) {
            if (TranscodeService.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }
}
