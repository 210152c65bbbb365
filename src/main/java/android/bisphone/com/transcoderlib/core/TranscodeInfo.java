/*
 * Holds a job's output path, size in bytes and progress percentage, and writes them to a Parcel
 * and rebuilds them from one in a fixed order.
 */
package android.bisphone.com.transcoderlib.core;

import android.os.Parcel;
import android.os.Parcelable;

public class TranscodeInfo implements Parcelable{
	protected String path = "";
	protected long size = 0;
	protected double progress = 0.0; //percent
	
	public TranscodeInfo(){}
	
	/**
	 * Reads the fields in the same order that writeToParcel writes them (path, size, progress).
	 * Changing one side without the other misaligns every later value.
	 */
	protected TranscodeInfo(Parcel in) {
        path = in.readString();
        size = in.readLong();
        progress = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeDouble(progress);
    }
       
    public static final Parcelable.Creator<TranscodeInfo> CREATOR = new Parcelable.Creator<TranscodeInfo>() {
        @Override
        public TranscodeInfo createFromParcel(Parcel in) {
            return new TranscodeInfo(in);
        }

        @Override
        public TranscodeInfo[] newArray(int size) {
            return new TranscodeInfo[size];
        }
    };
	
	public final void setPath(String p) {path = p;}
	public final String getPath() {return path;}
	public final void setSize(long bytes) {size = bytes;}
	/**
	 * The worker sets this to 100 on success and to 0 on cancel, on the same percent scale as the
	 * field.
	 */
	public final void setProgress(double p) {progress = p;}
	public final double getProgress() {return progress;}
	public final long getSize() {return size;}
}
