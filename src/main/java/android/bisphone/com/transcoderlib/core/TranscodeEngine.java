/*
 * Re-encodes one video track by decoding it with MediaCodec, scaling each YUV frame into an
 * encoder input image, and letting drain hand the H.264 output to a MediaMuxer. The muxer gets its
 * video track and starts only when the encoder reports its output format. The audio track is added
 * before that start, and its samples are copied by copyTrack after the video loop ends. transcode
 * wraps encode and cancels the worker on failure. Inside encode, any IOException or
 * RuntimeException becomes FALSE, including the IllegalStateException thrown when a codec wait
 * stalls or the job is cancelled. Mp4Transcoder also calls createEncoder, dequeueInput, drain and
 * writeArgb.
 */
package android.bisphone.com.transcoderlib.core;

import android.annotation.TargetApi;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes the video track of a job's input to H.264 at the job's size and bitrate, and copies
 * its audio track as it is. The result is written to the path the settings are labelled with.
 * Frames go through YUV images, scaled nearest-neighbour, so no GL context is needed.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class TranscodeEngine {
    private static final String TAG = "TranscodeEngine";
    static final String OUTPUT_MIME = "video/avc";
    /**
     * 10 000 microseconds, so MAX_WAITS empty waits in a row add up to about two seconds.
     */
    private static final long TIMEOUT_US = 10000;
    /** How many empty waits of TIMEOUT_US a codec gets before the job gives up on it. */
    private static final int MAX_WAITS = 200;
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * instance.
     */
    private static TranscodeEngine instance;

    static synchronized TranscodeEngine getInstance() {
        if (instance == null) {
            instance = new TranscodeEngine();
        }
        return instance;
    }

    final Boolean transcode(TranscodeWorker worker) {
        // A job that fails cancels its worker, whose onCancelled reports the failure.
        Boolean done = encode(worker);
        // encode returns only the Boolean.TRUE or Boolean.FALSE constants, so unboxing done here
        // cannot hit null.
        if (!done) {
            worker.cancel(false);
        }
        return done;
    }

    private Boolean encode(TranscodeWorker worker) {
        MediaFileInfo media = worker.mediaInfo;
        TranscodeSettings settings = worker.task.getSettings();
        // Returns before anything is opened, so no output file is created for input without video.
        if (media.videoTrack == null) {
            return Boolean.FALSE;
        }
        // Rounded down to even because 4:2:0 chroma planes are half size, e.g. 641 becomes 640.
        int width = settings.getChannels() - settings.getChannels() % 2;
        int height = settings.getSampleRate() - settings.getSampleRate() % 2;
        String output = settings.getLabel();
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(media.getPath());
            extractor.selectTrack(media.videoTrack.trackIndex);
            MediaFormat inputFormat = extractor.getTrackFormat(media.videoTrack.trackIndex);
            // Asks for flexible YUV output so getOutputImage gives planes that scale can read.
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createDecoderByType(media.videoTrack.mime);
            decoder.configure(inputFormat, null, null, 0);
            // The settings bitrate is multiplied by 1000, e.g. 1200 becomes 1 200 000 bits a
            // second. An unknown frame rate (0 or less) falls back to 30.
            encoder = createEncoder(width, height, settings.getBitrate() * 1000,
                    media.videoTrack.frameRate > 0 ? media.videoTrack.frameRate : 30);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Must be set before the muxer starts, which happens later inside drain.
            muxer.setOrientationHint(media.videoTrack.rotation);
            int audioTrack = -1;
            if (media.audioTrack != null) {
                // The audio track is added now because a muxer accepts no new tracks after start.
                // The extractor track number is taken from audioTrack.status.
                audioTrack = muxer.addTrack(extractor.getTrackFormat(media.audioTrack.status));
            }
            decoder.start();
            encoder.start();

            int[] videoTrack = {-1};
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decodeDone = false;
            // Counts consecutive empty decoder polls; it is reset whenever a buffer arrives.
            int waits = 0;
            // At least 1 to avoid dividing by zero when progress is computed.
            long durationUs = Math.max(1, media.videoTrack.durationUs);
            while (!decodeDone) {
                // Returning here leaves the muxer unstopped; the finally block releases the
                // extractor, codecs and muxer.
                if (worker.isCancelled()) {
                    return Boolean.FALSE;
                }
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        // A negative size means the extractor has no more samples, so an empty
                        // end-of-stream buffer is sent once and input stops.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Output-format and try-again results count as empty too. After 200 of them in a
                // row the thrown exception is caught below and the job returns FALSE.
                if (outIndex < 0 && ++waits > MAX_WAITS) {
                    throw new IllegalStateException("decoder gave no output");
                }
                if (outIndex >= 0) {
                    waits = 0;
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // A buffer with no data, such as a bare end-of-stream buffer, has no image to
                    // copy.
                    Image frame = info.size > 0 ? decoder.getOutputImage(outIndex) : null;
                    // One encoder input is used per decoder output, even an empty one, so the
                    // end-of-stream flag always reaches the encoder.
                    int inIndex = dequeueInput(encoder, muxer, videoTrack, audioTrack, worker);
                    if (frame != null) {
                        scale(frame, encoder.getInputImage(inIndex));
                        frame.close();
                        encoder.queueInputBuffer(inIndex, 0, width * height * 3 / 2, info.presentationTimeUs,
                                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    } else {
                        encoder.queueInputBuffer(inIndex, 0, 0, info.presentationTimeUs,
                                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                    // Released only after the image was copied and closed. false because no output
                    // surface is used.
                    decoder.releaseOutputBuffer(outIndex, false);
                    decodeDone = end;
                    // E.g. a frame at 5 000 000 us of a 10 000 000 us track reports 50.0; the
                    // value is capped at 99.
                    worker.progress.setProgress(Math.min(99.0, info.presentationTimeUs * 100.0 / durationUs));
                    worker.progress.setSize(new File(output).length());
                    worker.reportProgress();
                }
                // Runs on each pass. Once decodeDone is set it waits for the encoder's own end of
                // stream before the loop exits.
                drain(encoder, muxer, videoTrack, audioTrack, decodeDone, worker);
            }
            // The muxer was started by drain when the video format arrived, so audio samples can
            // be written now.
            if (audioTrack >= 0) {
                copyTrack(media.getPath(), media.audioTrack.status, muxer, audioTrack);
            }
            muxer.stop();
            worker.progress.setSize(new File(output).length());
            return Boolean.TRUE;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "transcode failed: " + e.getMessage());
            return Boolean.FALSE;
        } finally {
            extractor.release();
            if (decoder != null) decoder.release();
            if (encoder != null) encoder.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * The encoder is returned configured but not started, so the caller must call start. An
     * I-frame interval of 1 asks for a key frame each second.
     */
    static MediaCodec createEncoder(int width, int height, int bitrate, int frameRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;
    }

    /**
     * Waits for a free encoder input buffer, draining the output meanwhile. Throws when the task is
     * cancelled or the encoder frees none within MAX_WAITS.
     */
    static int dequeueInput(MediaCodec encoder, MediaMuxer muxer, int[] videoTrack, int audioTrack, AsyncTask<?, ?, ?> task) {
        // Each empty try drains output, which lets the encoder free input buffers. Cancellation
        // ends the loop early and falls through to the throw.
        for (int waits = 0; waits < MAX_WAITS && !task.isCancelled(); waits++) {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                return index;
            }
            drain(encoder, muxer, videoTrack, audioTrack, false, task);
        }
        throw new IllegalStateException("no encoder input buffer");
    }

    /**
     * Moves the encoded output to the muxer, which starts once the video format is known. With
     * endOfStream it waits until the encoder has given out its last buffer, and throws when the
     * task is cancelled or the encoder gives nothing within MAX_WAITS.
     */
    static void drain(MediaCodec encoder, MediaMuxer muxer, int[] videoTrack, int audioTrack, boolean endOfStream, AsyncTask<?, ?, ?> task) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int waits = 0; ; ) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // The format arrives before the first encoded buffer. The video track is added and the
            // muxer started here, so any other track must already be added.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                videoTrack[0] = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Codec-config buffers are skipped because the output format added above already
                // carries that data. Buffers arriving before the track exists are dropped.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && videoTrack[0] >= 0) {
                    muxer.writeSampleData(videoTrack[0], encoder.getOutputBuffer(index), info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!endOfStream) {
                // Without endOfStream, the first empty poll returns so the caller can keep feeding
                // input.
                return;
            } else if (task.isCancelled() || ++waits > MAX_WAITS) {
                throw new IllegalStateException("encoder gave no end of stream");
            }
        }
    }

    /**
     * Uses its own extractor, so reading starts at the audio track's first sample regardless of
     * the video extractor.
     */
    private static void copyTrack(String path, int track, MediaMuxer muxer, int muxerTrack) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            extractor.selectTrack(track);
            // One 1 MiB buffer is reused for every sample.
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // readSampleData returns -1 after the last sample, which both ends the loop and fills
            // info.size.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                // Extractor sync samples are marked as key frames for the muxer; other sample
                // flags are dropped.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTrack, buffer, info);
                extractor.advance();
            }
        } finally {
            extractor.release();
        }
    }

    /**
     * Copies each YUV plane of from into to, picking the nearest source sample.
     */
    private static void scale(Image from, Image to) {
        for (int p = 0; p < 3; p++) {
            Image.Plane src = from.getPlanes()[p];
            Image.Plane dst = to.getPlanes()[p];
            // Planes 1 and 2 are chroma at half width and half height, hence div 2.
            int div = p == 0 ? 1 : 2;
            int srcW = from.getWidth() / div, srcH = from.getHeight() / div;
            int dstW = to.getWidth() / div, dstH = to.getHeight() / div;
            ByteBuffer in = src.getBuffer();
            ByteBuffer out = dst.getBuffer();
            for (int y = 0; y < dstH; y++) {
                // Nearest-neighbour mapping, e.g. a 1280-wide source into 640 gives sx = 2x, so
                // every second sample is taken.
                int sy = y * srcH / dstH;
                for (int x = 0; x < dstW; x++) {
                    int sx = x * srcW / dstW;
                    // Absolute get and put by row and pixel stride, so padded rows and interleaved
                    // chroma are handled and buffer positions stay unchanged.
                    out.put(y * dst.getRowStride() + x * dst.getPixelStride(),
                            in.get(sy * src.getRowStride() + sx * src.getPixelStride()));
                }
            }
        }
    }

    /**
     * Writes ARGB pixels of the image's size into its YUV planes (BT.601).
     */
    static void writeArgb(int[] argb, Image to) {
        // argb is row-major with exactly width * height entries, matching the image size.
        int width = to.getWidth(), height = to.getHeight();
        Image.Plane[] planes = to.getPlanes();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Y for white (255, 255, 255) is (220 * 255 + 128) >> 8 = 219, plus 16 = 235;
                // black gives 16.
                planes[0].getBuffer().put(y * planes[0].getRowStride() + x * planes[0].getPixelStride(),
                        (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma comes from the top-left pixel of each 2x2 block only.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    // For white or any grey, r, g and b cancel out, so U and V both come to 128.
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    planes[1].getBuffer().put((y / 2) * planes[1].getRowStride() + (x / 2) * planes[1].getPixelStride(), (byte) u);
                    planes[2].getBuffer().put((y / 2) * planes[2].getRowStride() + (x / 2) * planes[2].getPixelStride(), (byte) v);
                }
            }
        }
    }
}
