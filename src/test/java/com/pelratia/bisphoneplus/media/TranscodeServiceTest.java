/*
 * Runs the transcoder library's service under Robolectric with a plain Application. start asks the
 * library to begin a job, and deliver hands the resulting service intent to one lazily created
 * service instance that all jobs in a test share. The listener records task ids on success and on
 * error in lists that accept adds from any thread, and each test polls them with waitFor.
 */
package com.pelratia.bisphoneplus.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bisphone.com.transcoderlib.core.StatusListener;
import android.bisphone.com.transcoderlib.core.TranscodeService;
import android.bisphone.com.transcoderlib.core.TranscodeSettings;
import android.media.MediaFormat;

import com.pelratia.bisphoneplus.ui.Registration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Transcoding a video through the library's service, as the app's media sender calls it: a job
 * that finishes reaches its listener's onSuccess with its output written; one that fails or is
 * cancelled reaches onError and leaves the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TranscodeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private final List<String> finished = new CopyOnWriteArrayList<>();
    private final StatusListener listener = new StatusListener() {
        @Override
        public void onSuccess(String taskId) {
            finished.add(taskId);
        }

        @Override
        public void onError(String taskId) {
            errors.add(taskId);
        }
    };
    private TranscodeService service;

    /** Starts a job and hands its intent to the service, as the system would. */
    private String start(String input) {
        // The output path is the input path with .out.mp4 appended; the success test checks for
        // that file on disk.
        String id = TranscodeService.startCompress(app, input, new TranscodeSettings(input + ".out.mp4", 500, 320, 240), listener);
        deliver();
        return id;
    }

    private void deliver() {
        // The same service object receives every later intent, including a cancel.
        if (service == null) service = Robolectric.buildService(TranscodeService.class).create().get();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    private String file(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds 1024 zero bytes and is not a real video; the media extractor shadow
            // supplies tracks for a path registered with addTrack.
            out.write(new byte[1024]);
        }
        return file.getPath();
    }

    @Test
    public void aVideoIsEncodedToItsOutput() throws Exception {
        String input = file("clip.mp4");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 480);
        // KEY_DURATION is in microseconds, so this is a one-second 640 by 480 AVC track with 4096
        // bytes of sample data.
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input), format, new byte[4096]);
        String id = start(input);
        assertTrue(Registration.waitFor(() -> finished.contains(id)));
        assertTrue(new File(input + ".out.mp4").exists());
        assertTrue(errors.isEmpty());
        assertNull(TranscodeService.getListener(id));
    }

    @Test
    public void aFailingInputReportsAnErrorAndLeavesTheService() throws Exception {
        String input = file("no-video.mp4");
        // No track is registered for this path, so the extractor finds no video and the job must
        // fail.
        String id = start(input);
        assertTrue(Registration.waitFor(() -> errors.contains(id)));
        assertNull(TranscodeService.getListener(id));
    }

    @Test
    public void aCancelledTranscodeReportsAnErrorAndTheNextJobRuns() throws Exception {
        String input = file("video.mp4");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 10000000L);
        // A ten-second track with a mebibyte of data keeps the job running long enough to be
        // cancelled.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input), format, new byte[1 << 20]);
        String id = start(input);
        // Cancels only once the service names this job's input as its foreground owner, that is,
        // once the job is running.
        assertTrue(Registration.waitFor(() -> input.equals(TranscodeService.foregroundOwnerId)));
        TranscodeService.cancelCompress(app, id, listener);
        deliver();
        assertTrue(Registration.waitFor(() -> errors.contains(id)));

        String next = start(file("next.mp4"));
        assertTrue(Registration.waitFor(() -> errors.contains(next)));
        // Exactly two errors: one from the cancelled job and one from the next job, which has no
        // track and fails.
        assertEquals(2, errors.size());
    }
}
