/*
 * Turns a GIF into an MP4. Each 100 ms step of the GIF is drawn into an ARGB bitmap, converted to
 * YUV with TranscodeEngine.writeArgb and queued to an H.264 encoder. TranscodeEngine.drain then
 * moves the encoder's output into an MP4 muxer. The constructor decodes the GIF and sets width and
 * height from it. encode reads those fields and bitrate, and reports progress and size through
 * task.info and task.publish after each frame.
 */
package android.bisphone.com.transcoderlib.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * Encodes the frames of a task's GIF into an H.264 MP4 at the task's output path, at ten frames a
 * second. Width and height start from the GIF and may be changed before encode; the caller sets the
 * bitrate before encode.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class Mp4Transcoder {
    /**
     * Step between sampled GIF times. It also sets the encoder frame rate: 1000 / 100 = 10 frames
     * a second.
     */
    private static final int FRAME_MS = 100;

    private final TranscodeTask task;
    private final Movie movie;
    int width;
    int height;
    int bitrate;

    /**
     * Movie.decodeFile returns null for a file it cannot read as a movie, which becomes an
     * IOException here.
     */
    Mp4Transcoder(String taskId, TranscodeTask task) throws IOException {
        this.task = task;
        this.movie = Movie.decodeFile(task.gifPath);
        if (movie == null) {
            throw new IOException("not a GIF: " + taskId);
        }
        this.width = movie.width();
        this.height = movie.height();
    }

    final boolean encode() throws IOException {
        String output = task.info.getPath();
        MediaCodec encoder = TranscodeEngine.createEncoder(width, height, bitrate, 1000 / FRAME_MS);
        MediaMuxer muxer;
        // The try/finally below is not active yet, so a failing muxer must release the encoder
        // here.
        try {
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            encoder.release();
            throw e;
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // Stretches the GIF's own size to the output size, e.g. a 320x240 GIF into 640x480 is
        // drawn at scale 2.0 on both axes.
        canvas.scale(width / (float) movie.width(), height / (float) movie.height());
        int[] pixels = new int[width * height];
        // One-element holder so drain can store the muxer track index once the encoder reports its
        // format; -1 means no track yet.
        int[] videoTrack = {-1};
        // A duration of 0 becomes 1, so the loop still runs once at time 0 and that single frame
        // is marked last.
        int duration = Math.max(movie.duration(), 1);
        try {
            encoder.start();
            // For a duration of 1050 ms the times are 0, 100, ..., 1000, so 11 frames in all.
            for (int time = 0; time < duration; time += FRAME_MS) {
                // Returning here skips muxer.stop; the finally block still releases the encoder,
                // bitmap and muxer.
                if (task.isCancelled()) {
                    return false;
                }
                // Clearing to black stops transparent areas of a frame from showing the previous
                // frame.
                frame.eraseColor(Color.BLACK);
                movie.setTime(time);
                movie.draw(canvas, 0, 0);
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                // Throws IllegalStateException if the task is cancelled or the encoder frees no
                // input buffer in time.
                int index = TranscodeEngine.dequeueInput(encoder, muxer, videoTrack, -1, task);
                TranscodeEngine.writeArgb(pixels, encoder.getInputImage(index));
                // With 1050 ms, only time 1000 gives 1100 >= 1050, so the end-of-stream flag rides
                // on the last real frame.
                boolean last = time + FRAME_MS >= duration;
                // The size is one YUV 4:2:0 frame, e.g. 640x480 gives 460800 bytes; the
                // presentation time is in microseconds.
                encoder.queueInputBuffer(index, 0, width * height * 3 / 2, time * 1000L,
                        last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                TranscodeEngine.drain(encoder, muxer, videoTrack, -1, last, task);
                // Capped at 99 inside the loop. For 1050 ms, frame time 500 reports 600 * 100 /
                // 1050 ≈ 57.1.
                task.info.setProgress(Math.min(99.0, (time + FRAME_MS) * 100.0 / duration));
                task.info.setSize(new File(output).length());
                task.publish();
            }
            // Only reached after every frame is queued and drain has seen end of stream, so the
            // file is finalised only on success.
            muxer.stop();
            task.info.setSize(new File(output).length());
            return true;
        } finally {
            encoder.release();
            frame.recycle();
            try {
                muxer.release();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
