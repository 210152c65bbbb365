/*
 * Pairs an input file with transcoding settings and runs it as a task. run() wraps this job in a
 * TranscodeWorker and starts it, and cancel() stops that worker. Progress state lives in the
 * inherited info object, whose path starts as the input path and is the key the worker uses to
 * look up listeners and report to the service. The job can be flattened into a Parcel and rebuilt,
 * so the Parcel constructor and writeToParcel share one field order.
 */
package android.bisphone.com.transcoderlib.core;

import android.app.NotificationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

public final class TranscodeJob extends TranscodeNotifier implements Parcelable, Runnable {
	protected TranscodeSettings settings;
	protected MediaFileInfo mediaInfo;
	String outputPath;
	
	TranscodeWorker worker;

	/**
	 * The input path serves as the taskId and as the output path, so the progress info reports the
	 * input path as its location.
	 */
	public TranscodeJob( String inputPath, TranscodeSettings parms){
		taskId = inputPath;		
		mediaInfo = new MediaFileInfo(inputPath);
		info = new TranscodeInfo();
		settings = parms;

		outputPath = inputPath;
		info.setPath(outputPath);
	}

	public final TranscodeSettings getSettings(){
		return settings;
	}

	@Override
	public final void cancel (){
		// Until run() has been called there is no worker, so cancelling does nothing. Once a
		// worker exists, cancel(true) lets AsyncTask interrupt the background thread and deliver
		// onCancelled instead of onPostExecute.
		if(worker != null){			
			worker.cancel(true);
		}
	}

	public final MediaFileInfo getMediaInfo(){
		return mediaInfo;
	}

	public static final Parcelable.Creator<TranscodeJob> CREATOR = new Parcelable.Creator<TranscodeJob>() {
		@Override
		public TranscodeJob createFromParcel(Parcel in) {
			return new TranscodeJob(in);
		}

		@Override
		public TranscodeJob[] newArray(int size) {
			return new TranscodeJob[size];
		}
	};

	/**
	 * Values must be read in exactly the order writeToParcel writes them. Each readValue uses the
	 * matching class loader to recreate the stored object.
	 */
	protected TranscodeJob(Parcel in) {
		taskId = in.readString();
		settings = (TranscodeSettings) in.readValue(TranscodeSettings.class.getClassLoader());
		info = (TranscodeInfo) in.readValue(TranscodeInfo.class.getClassLoader());
		mediaInfo = (MediaFileInfo) in.readValue(MediaFileInfo.class.getClassLoader());
		service = (TranscodeService) in.readValue(TranscodeService.class.getClassLoader());

		notificationManager = (NotificationManager) in.readValue(NotificationManager.class.getClassLoader());			
		builder = (NotificationCompat.Builder) in.readValue(NotificationCompat.Builder.class.getClassLoader());			
		notificationId = in.readInt();				
		
		outputPath = in.readString();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeValue(settings);
		dest.writeValue(info);
		dest.writeValue(mediaInfo);
		dest.writeValue(service);

		dest.writeValue(notificationManager);
		dest.writeValue(builder);			
		dest.writeInt(notificationId);
		
		dest.writeString(outputPath);
	}

	@Override
	public final void run() {
		// Each call makes a new worker and replaces this field, so cancel() only reaches the most
		// recent one.
		worker = new TranscodeWorker(this);
		worker.execute(new Void[0]);
	}
}
