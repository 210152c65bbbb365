package android.bisphone.com.transcoderlib.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Job that turns an animated GIF into an MP4 movie. Its task id is the GIF's path; its output
 * path is the key the service and listeners know it by.
 */
public final class GifEngine extends TranscodeNotifier implements Parcelable {
	String gifPath;
	String outputPath;

	TranscodeTask worker;

	public GifEngine(String gifPath, String outputPath) {
		taskId = gifPath;
		this.gifPath = gifPath;
		this.outputPath = outputPath;
		info = new TranscodeInfo();
		info.setPath(outputPath);
	}

	@Override
	public final void cancel() {
		if (worker != null) {
			worker.cancel(true);
		}
	}

	public static final Parcelable.Creator<GifEngine> CREATOR = new Parcelable.Creator<GifEngine>() {
		@Override
		public GifEngine createFromParcel(Parcel in) {
			return new GifEngine(in);
		}

		@Override
		public GifEngine[] newArray(int size) {
			return new GifEngine[size];
		}
	};

	protected GifEngine(Parcel in) {
		taskId = in.readString();
		gifPath = in.readString();
		outputPath = in.readString();
		info = (TranscodeInfo) in.readValue(TranscodeInfo.class.getClassLoader());
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeString(gifPath);
		dest.writeString(outputPath);
		dest.writeValue(info);
	}
}
