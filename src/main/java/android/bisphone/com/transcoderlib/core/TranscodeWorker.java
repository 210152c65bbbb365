/*
 * Runs one TranscodeJob on an AsyncTask. The UI-thread callbacks update notifications through the
 * job, while doInBackground passes the worker to the shared TranscodeEngine instance.
 * reportProgress lets background code trigger onProgressUpdate. Success or cancellation is
 * reported to the service, using the info path as the key.
 */
package android.bisphone.com.transcoderlib.core;

import android.os.AsyncTask;

public final class TranscodeWorker extends AsyncTask{			
		private StatusListener listener;		
		MediaFileInfo mediaInfo;		
		TranscodeInfo progress;
		private TranscodeService service; 
		TranscodeJob task;
				
		TranscodeWorker(TranscodeJob job){
			mediaInfo = job.getMediaInfo();
			progress = job.getInfo();
			service = job.getService();
			task = job;
		}
		
		@Override 
		protected final void onPreExecute(){
			super.onPreExecute();			
			// The listener is looked up by path before work starts and again on each progress
			// update, so onCancelled sees the most recent lookup.
			listener = TranscodeService.getListener(progress.getPath());
			task.notifyIndeterminate(progress);					
		}
		
		// working thread
		@Override
		protected final Object doInBackground(Object[] params) {
			TranscodeService.foregroundOwnerId = progress.path;
			return TranscodeEngine.getInstance().transcode(this);
		}

		@Override 
		protected final void onProgressUpdate(Object[] values){
			super.onProgressUpdate((Void[])values);
			
			listener = TranscodeService.getListener(progress.getPath());
			task.notifyProgress(progress,true);			
		}
		
		@Override 
		protected final void onPostExecute(Object result){
			super.onPostExecute((Boolean)result);			
			// The engine's result must be a non-null Boolean. A false result leaves progress, the
			// service and notifications untouched here.
			boolean success = ((Boolean)result).booleanValue();
			if(success){
				progress.setProgress(100);
				service.completeTask(progress.getPath());
				task.notifyProgress(progress,false);
			}
		}
		
		@Override 
		protected final void onCancelled(){				
			super.onCancelled();
			
			// failTask runs only if a listener was registered for the job.
			if(listener!=null){
				progress.setProgress(0);
				progress.setSize(0);
				service.failTask(progress.getPath());				
			}
			task.notifyProgress(progress,false);
		}

		public final void reportProgress() {
			publishProgress(new Void[0]);			
		}
	}
