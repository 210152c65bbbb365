/*
 * A Robolectric test that fakes two ten-second 1280x720 videos through shadow media classes and
 * checks what MediaFileInfo and Transcoder report for them. The helper writes a file of the wanted
 * size and registers a video track and an audio track for its path with ShadowMediaExtractor. The
 * test registers one AVC encoder with ShadowMediaCodecList. It then expects the AVC file to be
 * supported with three variants, and the HEVC file, which has no encoder, to be unsupported with
 * none.
 */
package android.bisphone.com.transcoderlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Inspecting a video before it is sent, as the gallery's video editor does: its tracks, whether
 * an encoder takes its codec, and the quality variants offered with their estimated sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaFileInfoTest {

    /**
     * The file's content is size zero bytes, so its length equals the size given, while the tracks
     * come only from the registrations below.
     */
    private static String video(String name, String mime, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        MediaFormat video = MediaFormat.createVideoFormat(mime, 1280, 720);
        // KEY_DURATION is in microseconds, so 10,000,000 is 10 seconds.
        video.setLong(MediaFormat.KEY_DURATION, 10000000L);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        // Both tracks are registered under the same path's data source, video first and audio
        // second, each with 16 placeholder sample bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), video, new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), audio, new byte[16]);
        return file.getPath();
    }

    @Test
    public void aVideoGetsVariantsBelowItsSizeAndAnUnsupportedCodecNone() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build())
                .build());

        MediaFileInfo avc = new MediaFileInfo(video("avc.mp4", "video/avc", 1000000));
        assertTrue(avc.isCodecSupported());
        // 1,000,000 bytes over 10 s is 800,000 bps, less the audio track's 128,000.
        assertEquals(672000, avc.videoTrack.bitrate);
        // QualityVariants is an inner class, so it needs an enclosing Transcoder instance.
        Map<String, TranscodeSettings> variants = new Transcoder().new QualityVariants("out.mp4", avc, false).buildVariants();
        // Comparing the key set as a list checks the map's iteration order as well as its keys.
        assertEquals(Arrays.asList("noAudio", "240p", "360p"), Arrays.asList(variants.keySet().toArray()));
        assertEquals(820, variants.get("noAudio").getEstimatedSize());
        TranscodeSettings low = variants.get("240p");
        // 337L is a Long, so it only matches if getEstimatedSize's value boxes to a Long; an
        // Integer 337 would not be equal to it in a list.
        assertEquals(Arrays.asList(270, 426, 240, 337L), Arrays.asList(low.getBitrate(), low.getChannels(), low.getSampleRate(), low.getEstimatedSize()));
        assertEquals(625, variants.get("360p").getEstimatedSize());

        MediaFileInfo hevc = new MediaFileInfo(video("hevc.mp4", "video/hevc", 1000000));
        assertFalse(hevc.isCodecSupported());
        assertTrue(new Transcoder().new QualityVariants("out.mp4", hevc, false).buildVariants().isEmpty());
    }
}
