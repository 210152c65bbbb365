/*
 * Carries encoding parameters for a job (label, bitrate, channel count, sample rate) plus a size
 * estimate computed from a MediaFileInfo. getEstimatedSize returns 0 until estimateSize has run.
 * The settings round-trip through a Parcel, with the constructor reading fields in the order
 * writeToParcel writes them.
 */
package android.bisphone.com.transcoderlib.core;

import android.os.Parcel;
import android.os.Parcelable;

public class TranscodeSettings implements Parcelable {
	private static final String TAG = "t";
	protected int bitrate;
	protected int channels;
	protected int sampleRate;
	protected String label;
	protected long estimatedSize = 0;
	protected boolean includeDuration  = true;


	public  static final Parcelable.Creator<TranscodeSettings> CREATOR = new Parcelable.Creator<TranscodeSettings>() {
		public TranscodeSettings createFromParcel(Parcel in) {
			return new TranscodeSettings(in);
		}

		public TranscodeSettings[] newArray(int size) {
			return new TranscodeSettings[size];
		}
	};

	public TranscodeSettings(String label, int bitRate, int numChannels, int sampleRate){
		this.label = label;
		this.bitrate = bitRate;
		this.channels = numChannels;
		this.sampleRate = sampleRate;
	}

	protected TranscodeSettings(Parcel in) {
		label = in.readString();
		bitrate = in.readInt();
		channels = in.readInt();
		sampleRate = in.readInt();
		estimatedSize = in.readLong();
		// The flag is stored as one byte, 1 for true and 0 for false, to match the writeByte call
		// below.
		includeDuration = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeInt(bitrate);
		dest.writeInt(channels);
		dest.writeInt(sampleRate);
		dest.writeLong(estimatedSize);
		dest.writeByte((byte) (includeDuration ? 1 : 0));
	}

	public final int getBitrate(){
		return bitrate;
	}


	public final int getSampleRate(){
		return sampleRate;
	}


	public final int getChannels(){
		return channels;
	}


	public final String getLabel(){
		return label;
	}

	public final void setIncludeDuration(boolean v){
		includeDuration = v;
	}


	public final long getEstimatedSize(){
		return estimatedSize;
	}

	// size = (bitrate [+ audio bitrate / 1000]) * whole seconds of duration / 8
	public final void estimateSize(MediaFileInfo mediaInfo) {
		double bps = bitrate;
		
		// The audio bitrate is divided by 1000 before it is added. It is left out when there is no
		// audio track or when includeDuration is false.
		if (mediaInfo.audioTrack != null && includeDuration) {
			bps += (mediaInfo.audioTrack.bitrate / 1000.0);
		}

		// videoTrack must be non-null here. Example: a durationUs of 10,500,000 divides as longs
		// to 10, so seconds is 10.0. With a bitrate of 800000 plus an audio track of 128000 (added
		// as 128), bytes is 800128 * 10 / 8 = 1,000,160.
		double seconds = mediaInfo.videoTrack.durationUs / 1000000L;			
		double bytes = bps * seconds / 8.0;

		// The int cast truncates toward zero before the value widens back into the long field.
		estimatedSize = (int) bytes;
	}
}
