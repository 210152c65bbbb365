/*
 * Holds a status code, a name, a timestamp and an integer rate value, and flattens them into an
 * Android Parcel so a record can travel in an intent extra. The Parcel constructor and
 * writeToParcel must use the same field order. CREATOR rebuilds records through that constructor.
 */
package android.bisphone.com.transcoderlib.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are written and read in a fixed order: status, name, timestamp, bitrate.
 */
public class ParcelableRecord implements Parcelable {

    private static final String TAG = "a";
    protected int status = 0;
    protected String name = "";
    protected long timestamp = 0;
    protected int bitrate = 0;

    public ParcelableRecord() {
    }

    /**
     * Reads must mirror writeToParcel exactly; swapping any two reads shifts every later field and
     * corrupts the record.
     */
    protected ParcelableRecord(Parcel in) {
        status = in.readInt();
        name = in.readString();
        timestamp = in.readLong();
        bitrate = in.readInt();
    }

    /**
     * Parcel readers look up this static field by name to rebuild records; the raw Creator type is
     * why both methods return Object.
     */
    public static final Creator<ParcelableRecord> CREATOR = new Creator() {
        public Object createFromParcel(Parcel in) {
            return new ParcelableRecord(in);
        }

        public Object[] newArray(int size) {
            return new ParcelableRecord[size];
        }
    };

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * The value is stored in bitrate, so it is parcelled as the fourth field.
     */
    public final void setFrameRate(int mFrameRate) {
        this.bitrate = mFrameRate;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void writeToParcel(Parcel o, int flags) {
        o.writeInt(this.status);
        o.writeString(this.name);
        o.writeLong(this.timestamp);
        o.writeInt(this.bitrate);
    }

    public int describeContents() {
        return 0;
    }
}
