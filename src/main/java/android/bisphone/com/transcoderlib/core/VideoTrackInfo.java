/*
 * Holds one video track's index, size, bitrate, frame rate, duration, mime type and rotation. It
 * is filled through setters and can be sent as a Parcelable. Unset numbers stay 0 and mime stays
 * the empty string.
 */
package android.bisphone.com.transcoderlib.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video track of a media file as its container describes it. Fields are written and read in
 * a fixed order: trackIndex, width, height, bitrate, frameRate, durationUs, mime, rotation.
 */
public class VideoTrackInfo implements Parcelable {
    protected int trackIndex = 0;
    protected int width = 0;
    protected int height = 0;
    protected int bitrate = 0;
    protected int frameRate = 0;
    protected long durationUs = 0;
    protected String mime = "";
    protected int rotation = 0;

    public VideoTrackInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side but not the
     * other, or at a different position, shifts every later read onto the wrong bytes.
     */
    protected VideoTrackInfo(Parcel in) {
        trackIndex = in.readInt();
        width = in.readInt();
        height = in.readInt();
        bitrate = in.readInt();
        frameRate = in.readInt();
        durationUs = in.readLong();
        mime = in.readString();
        rotation = in.readInt();
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances.
     */
    public static final Creator<VideoTrackInfo> CREATOR = new Creator<VideoTrackInfo>() {
        public VideoTrackInfo createFromParcel(Parcel in) {
            return new VideoTrackInfo(in);
        }

        public VideoTrackInfo[] newArray(int size) {
            return new VideoTrackInfo[size];
        }
    };

    public final void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public final void setDuration(long durationUs) {
        this.durationUs = durationUs;
    }

    public final void setMime(String mime) {
        this.mime = mime;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Keep this order in step with the Parcel constructor; the long duration sits between the
     * ints, so its position matters.
     */
    public void writeToParcel(Parcel o, int flags) {
        o.writeInt(trackIndex);
        o.writeInt(width);
        o.writeInt(height);
        o.writeInt(bitrate);
        o.writeInt(frameRate);
        o.writeLong(durationUs);
        o.writeString(mime);
        o.writeInt(rotation);
    }

    /**
     * 0 says the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
