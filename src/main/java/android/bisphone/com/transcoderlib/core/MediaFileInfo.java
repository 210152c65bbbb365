/*
 * Reads a media file's video and audio track formats with MediaExtractor, estimates an overall
 * bitrate from file size and video duration, and uses that estimate to fill in a missing video
 * bitrate. The object can be sent through a Parcel; the Parcel constructor reads the fields in the
 * same order that writeToParcel writes them. isCodecSupported collects the MIME types of the
 * device's video encoders once and checks the video track's MIME against them.
 */
package android.bisphone.com.transcoderlib.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaFileInfo implements Parcelable {
    private static final String TAG = "j";

    protected String path = null;

    protected VideoTrackInfo videoTrack = null;

    protected ParcelableRecord audioTrack = null;

    /**
     * The path constructor fills this with the file's length in bytes, not a time value, and the
     * bitrate estimate divides that byte count.
     */
    protected long duration = 0L;

    protected int bitrate = 0;

    protected boolean codecSupported = true;

    /**
     * Cache of encoder MIME types that isCodecSupported fills only while it is empty; it is null
     * after unparcelling if the writer held null.
     */
    protected List<String> supportedTypes = new ArrayList<>();

    protected MediaFileInfo(Parcel in) {
        path = in.readString();
        videoTrack = (VideoTrackInfo) in.readValue(VideoTrackInfo.class.getClassLoader());
        audioTrack = (ParcelableRecord) in.readValue(ParcelableRecord.class.getClassLoader());
        duration = in.readLong();
        bitrate = in.readInt();
        codecSupported = in.readByte() != 0;
        // The flag byte written by writeToParcel says whether a list follows, with 0x01 meaning
        // present.
        if (in.readByte() == 0x01) {
            supportedTypes = new ArrayList<String>();
            in.readList(supportedTypes, String.class.getClassLoader());
        } else {
            supportedTypes = null;
        }
    }

    public MediaFileInfo(String path) {
        this.path = path;

        // Metadata has to be read first so that videoTrack and audioTrack exist for the estimate
        // below.
        readMetadata();

        // Estimate bitrate
        File file = new File(this.path);
        if (file.exists()) {
            duration = file.length();
        }
        // Bits divided by seconds: a 10,000,000-byte file with 20,000,000 us of video gives
        // 80,000,000 / 20 = 4,000,000. When there is no video track or its duration is 0, bitrate
        // stays 0.
        if (new File(this.path).exists() && this.videoTrack != null && this.videoTrack.durationUs > 0)
            bitrate = (int) ((double) (this.duration * 8) / (this.videoTrack.durationUs / 1000000f));

        // A video bitrate of 0 is filled from the estimate. With audio, the audio bitrate is
        // subtracted, but only when the total exceeds it. Without audio, the whole estimate is
        // used if it is positive.
        if (videoTrack != null && audioTrack != null && audioTrack.bitrate > 0 && videoTrack.bitrate == 0) {
            if (bitrate > audioTrack.bitrate)
                videoTrack.setBitrate(bitrate - audioTrack.bitrate);
        } else if (videoTrack != null && audioTrack == null && videoTrack.bitrate == 0)
            if (bitrate > 0)
                videoTrack.setBitrate(bitrate);
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean isCodecSupported() {
        // Encoders are queried only while the cache is empty, so later calls reuse the list
        // already built.
        if (this.supportedTypes.size() == 0) {
            MediaCodecInfo[] codecInfos = null;
            // API 21 and later use the MediaCodecList instance; older levels walk the static
            // index-based calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                codecInfos = mediaCodecList.getCodecInfos();
            } else {
                List<MediaCodecInfo> codecInfoList = new ArrayList<>();

                int numCodecs = MediaCodecList.getCodecCount();
                for (int i = 0; i < numCodecs; i++) {
                    MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
                    codecInfoList.add(mediaCodecInfo);
                }

                codecInfos = codecInfoList.toArray(new MediaCodecInfo[codecInfoList.size()]);
            }

            String[] types;
            if (codecInfos != null)
                for (final MediaCodecInfo codec : codecInfos) {
                    if (codec.isEncoder()) {
                        types = codec.getSupportedTypes();
                        // Only encoders whose first declared type is a video MIME contribute, but
                        // each such encoder adds all of its types, and duplicates across codecs
                        // are kept.
                        if (types[0].startsWith("video"))
                            for (final String type : codec.getSupportedTypes()) {
                                this.supportedTypes.add(type);
                            }
                    }
                }
        }
        // The flag is reset on each call, so the result reflects only a match against the current
        // video track's MIME.
        this.codecSupported = false;
        for (final String supportedType : this.supportedTypes)
            if (supportedType.equals(this.videoTrack.mime)) {
                this.codecSupported = true;
                break;
            }

        return this.codecSupported;
    }

    public final int getRotation() {
        return this.videoTrack.rotation;
    }

    private void readMetadata() {
        final MediaExtractor extr = new MediaExtractor();
        try {
            extr.setDataSource(this.path);

            final int numTracks = extr.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                // The loop stops once one track of each kind is held; until then, a later track of
                // the same kind replaces an earlier one.
                if (this.audioTrack != null && this.videoTrack != null)
                    break;
                final MediaFormat format = extr.getTrackFormat(i);

                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video")) {
                    VideoTrackInfo t = new VideoTrackInfo();

                    final int width = getFormatValue(format, MediaFormat.KEY_WIDTH, 0);
                    final int height = getFormatValue(format, MediaFormat.KEY_HEIGHT, 0);
                    final int frameRate = getFormatValue(format, MediaFormat.KEY_FRAME_RATE, 0);
                    final int bitRate = getFormatValue(format, MediaFormat.KEY_BIT_RATE, 0);
                    final long durationUs = getFormatValue(format, MediaFormat.KEY_DURATION, 0L);
                    // Keys missing from the format fall back to 0, so an absent rotation or frame
                    // rate reads as 0.
                    final int rotation = getFormatValue(format, MediaFormat.KEY_ROTATION, 0);
                    final String codecName = format.getString(MediaFormat.KEY_MIME);

                    t.setTrackIndex(i);
                    t.setWidth(width);
                    t.setHeight(height);
                    t.setBitrate(bitRate);
                    t.setFrameRate(frameRate);
                    t.setDuration(durationUs);
                    t.setMime(codecName);
                    t.setRotation(rotation);

                    this.videoTrack = t;
                } else if (mime.startsWith("audio")) {
                    ParcelableRecord t = new ParcelableRecord();

                    final long durationUs = getFormatValue(format, MediaFormat.KEY_DURATION, 0L);
                    // The audio bitrate defaults to 131072 when the format lacks the key.
                    final int bitRate = getFormatValue(format, MediaFormat.KEY_BIT_RATE, 131072);
                    final String codecName = format.getString(MediaFormat.KEY_MIME);

                    t.setStatus(i);
                    t.setName(codecName);
                    t.setTimestamp(durationUs);
                    t.setFrameRate(bitRate);

                    this.audioTrack = t;
                }
            }
        } catch (IOException ex) {
            // On an unreadable source the error is logged and the tracks stay null; the finally
            // block releases the extractor either way.
            Log.e(TAG, ex.getMessage());
        } finally {
            extr.release();
        }
    }

    /**
     * The runtime type of the default picks the getter: 0L reads getLong, 0 reads getInteger, and
     * a String reads getString. Any other type returns the default even when the key is present.
     */
    private static <T> T getFormatValue(final MediaFormat format, final String name, final T defValue) {
        if (format.containsKey(name)) {
            return defValue instanceof String
                    ? (T) format.getString(name)
                    : defValue instanceof Long
                    ? (T) Long.valueOf(format.getLong(name))
                    : defValue instanceof Integer
                    ? (T) Integer.valueOf(format.getInteger(name))
                    : defValue;
        }
        return defValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, or every later field is
        // read misaligned.
        dest.writeString(path);
        dest.writeValue(videoTrack);
        dest.writeValue(audioTrack);
        dest.writeLong(duration);
        dest.writeInt(bitrate);
        dest.writeByte((byte) (codecSupported ? 0x01 : 0x00));
        if (supportedTypes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(supportedTypes);
        }
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };

}
