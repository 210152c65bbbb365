/*
 * Runs one GIF-to-MP4 conversion as an AsyncTask on the service's executor and mirrors its life
 * cycle in the engine's notification. onPreExecute posts an indeterminate notification.
 * doInBackground sizes and runs an Mp4Transcoder, which is handed this task. Each publish reaches
 * onProgressUpdate on the main thread and refreshes the notification. onPostExecute or onCancelled
 * then reports the outcome to the service under the output path and posts the final notification.
 */
package android.bisphone.com.transcoderlib.core;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public class TranscodeTask extends AsyncTask<Void, Void, Boolean> {
    String gifPath;
    TranscodeInfo info;
    private String taskId;
    private StatusListener listener;
    private GifEngine engine;
    private TranscodeService service;

    @Override
    protected Boolean doInBackground(Void[] inputGifs) {
        return transcode();
    }

    @Override
    protected void onPostExecute(Boolean hasDoneTask) {
        super.onPostExecute(hasDoneTask);
        if (hasDoneTask) {
            info.setProgress(100.0);
            // Progress is set to 100 first, so the following notifyProgress passes its throttle
            // and posts the finished state.
            service.completeTask(info.getPath());
            engine.notifyProgress(info, false);
        } else {
            info.setProgress(0.0);
            info.setSize(0L);
            service.failTask(info.getPath());
            engine.notifyProgress(info, false);
        }
    }

    @Override
    protected void onProgressUpdate(Void[] progress) {
        super.onProgressUpdate(progress);
        listener = TranscodeService.getListener(info.getPath());
        boolean isOngoing = info.progress < 100;
        engine.notifyProgress(info, isOngoing);
    }

    TranscodeTask(GifEngine engine) {
        this.engine = engine;
        this.service = engine.getService();
        this.info = engine.getInfo();
        this.taskId = engine.getTaskId();
        this.gifPath = engine.gifPath;
    }

    public final void publish() {
        // publishProgress may be called from the worker thread; Android delivers onProgressUpdate
        // on the main thread.
        publishProgress(new Void[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        engine.notifyIndeterminate(info);
    }

    private Boolean transcode() {
        // The task claims the foreground slot for its path directly, replacing whichever task held
        // it.
        TranscodeService.foregroundOwnerId = info.path;
        try {
            Mp4Transcoder mDemuxer = new Mp4Transcoder(taskId, this);

            // The encoder needs even dimensions
            int width = mDemuxer.width - mDemuxer.width % 2;
            // Odd sizes lose one pixel; for example 321 x 241 becomes 320 x 240.
            int height = mDemuxer.height - mDemuxer.height % 2;

            // The size is not a multiple of 16, yet the encode still goes ahead; only a warning is
            // logged.
            if (width % 16 != 0 || height % 16 != 0){
                Log.w("GifToMp4Transcoder", "WARNING: width or height not multiple of 16");
            }

            mDemuxer.width = width;
            mDemuxer.height = height;
            mDemuxer.bitrate = 1000000;

            return mDemuxer.encode();

        } catch (IOException e) {
            // Any failure yields false, which sends onPostExecute down the failure path.
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener = TranscodeService.getListener(info.getPath());
        // failTask runs only when a listener is registered for the path. The notification is
        // updated either way.
        if (listener != null) {
            info.setProgress(0.0);
            info.setSize(0L);
            service.failTask(info.getPath());
        }
        engine.notifyProgress(info, false);
    }
}
