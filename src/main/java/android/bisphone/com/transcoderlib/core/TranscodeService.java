/*
 * Runs queued transcoding jobs in an Android started service and holds a partial wake lock while
 * the service lives. startCompress registers a listener and sends an intent. onStartCommand
 * attaches the parcelled job, records it in the static engines map under its output path and runs
 * its worker on a thread pool. Workers report back through completeTask or failTask, which notify
 * the listener, forget the task and stop the service once no tasks remain. promoteToForeground
 * lets one task at a time own the foreground notification, tracked in the static
 * foregroundOwnerId.
 */
package android.bisphone.com.transcoderlib.core;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TranscodeService extends Service {

    public static boolean foregroundEnabled = true;
    public static volatile String foregroundOwnerId;

    private static final String wakeLockTag = "TranscodeService";

    public static String actionPrefix = "bisphone.media";

    private static String compressAction() {
        return actionPrefix + ".transcodeservice.action.compress";
    }

    private static String cancelAction() {
        return actionPrefix + ".transcodeservice.action.cancel";
    }

    /**
     * Both maps are keyed by output path, which also serves as the task id, and are static so the
     * static helpers can reach them.
     */
    private static final Map<String, TranscodeNotifier> engines = new ConcurrentHashMap<>();
    private static final Map<String, StatusListener> listeners = new ConcurrentHashMap<>();

    /**
     * Notification ids are idCounter + 1020315. Starting at 10 and growing by 2, the first job
     * gets 1020325 and the next 1020327, all above the foreground id 1020315.
     */
    private int idCounter = 10;
    private PowerManager.WakeLock wakeLock;

    private ThreadPoolExecutor executor;
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        // A non-counted lock is freed by the single release in onDestroy.
        wakeLock.setReferenceCounted(false);
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // With an unbounded LinkedBlockingQueue the pool adds threads beyond the one core thread
        // only when the queue is full, which never happens, so jobs run one at a time in
        // submission order.
        executor = new ThreadPoolExecutor(1, TranscodeConfig.maxThreads,
                1, TimeUnit.SECONDS,
                workQueue);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, so there is no job to
        // start.
        if (null == intent) {
            return stopIfIdle();
        }

        if (cancelAction().equals(intent.getAction())) {
            String id = intent.getStringExtra(".cancel.id");
            // A cancel request does not return here; it falls through the other action checks to
            // the final stopIfIdle.
            if (engines.containsKey(id)) {
                engines.get(id).cancel();
            }
        }

        if ((actionPrefix + ".transcodeservice.action.gif.to.movie").equals(intent.getAction())) {

            GifEngine engine = intent.getParcelableExtra(".engine.class");
            engine.attach(this, idCounter + 1020315);

            if (engine == null) {
                return stopIfIdle();
            }

            // A second request for an output path already running is dropped. Since engines is
            // then non-empty, stopIfIdle returns START_STICKY.
            if (engines.containsKey(engine.outputPath)) {
                GifEngine taskGif = (GifEngine) engines.get(engine.outputPath);
                StatusListener l = listeners.get(taskGif.outputPath);
                return stopIfIdle();
            }

            synchronized (this) {
                idCounter += 2;
            }

            engines.put(engine.outputPath, engine);
            ThreadPoolExecutor executor = this.executor;
            engine.worker = new TranscodeTask(engine);
            // Passing the pool rather than calling execute runs the AsyncTask on this service's
            // executor.
            engine.worker.executeOnExecutor(executor,new Void[0]);
            return START_STICKY;
        }

        if (compressAction().equals(intent.getAction())) {
            TranscodeJob job = intent.getParcelableExtra(".engine.class");
            job.attach(this, idCounter + 1020315);

            if (job == null) {
                return stopIfIdle();
            }

            if (engines.containsKey(job.outputPath)) {
                TranscodeJob taskImage = (TranscodeJob) engines.get(job.outputPath);
                StatusListener l = listeners.get(taskImage.outputPath);
                return stopIfIdle();
            }

            idCounter += 2;
            engines.put(job.outputPath, job);
            ThreadPoolExecutor executor = this.executor;
            job.worker = new TranscodeWorker(job);
            job.worker.executeOnExecutor(executor,new Void[0]);
            return START_STICKY;
        }

        return stopIfIdle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing true removes the foreground notification along with the foreground state.
        if (foregroundEnabled) {
            stopForeground(true);
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        executor.shutdown();

        engines.clear();
    }

    public void completeTask(String taskId) {
        StatusListener listener;
        // getListener returns null for a task started without a listener, so the callback is
        // skipped.
        listener = getListener(taskId);
        if (null != listener)
            listener.onSuccess(taskId);
        removeTask(taskId);
        stopIfIdle();
        // Clearing the owner lets the next task that posts a notification take over the foreground
        // slot.
        foregroundOwnerId = null;
    }

    public void failTask(String taskId) {
        StatusListener listener;
        listener = getListener(taskId);
        if (null != listener)
            listener.onError(taskId);
        removeTask(taskId);
        stopIfIdle();
        foregroundOwnerId = null;
    }

    // Only the first task that asks becomes the owner of the foreground notification
    public synchronized boolean promoteToForeground(String ownerId, Notification n) {
        if (!foregroundEnabled) return false;
        if (foregroundOwnerId == null) {
            foregroundOwnerId = ownerId;
        }
        // A non-owner gets false and posts its notification under its own id instead.
        if (ownerId.equals(foregroundOwnerId)) {
            startForeground(1020315, n);
            return true;
        }
        return false;
    }

    private static void removeTask(String taskId) {
        engines.remove(taskId);
        listeners.remove(taskId);
    }

    private int stopIfIdle() {
        if (engines.isEmpty()) {
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating a service with no work.
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    private static void registerListener(StatusListener listener, String taskId) {
        listeners.put(taskId, listener);
    }

    public static StatusListener getListener(String id) {
        if (listeners.containsKey(id)) {
            return listeners.get(id);
        }
        return null;
    }

    public static String startCompress(Context context, String inputVideo,
                                       TranscodeSettings settings,
                                       StatusListener listener) {
        context = context.getApplicationContext();
        // The job chooses its own output path, which is returned to the caller as the task id for
        // callbacks and cancelCompress.
        TranscodeJob job = new TranscodeJob(inputVideo, settings);

        String filePath = job.outputPath;

        Intent intent = new Intent(context, TranscodeService.class);
        intent.putExtra(".engine.class", job);
        intent.setAction(compressAction());
        // The listener is registered before the intent is sent, so it is already in place when the
        // worker reports back.
        registerListener(listener, filePath);

        context.startService(intent);
        return filePath;
    }

    public static void cancelCompress(Context context, String taskId, StatusListener listener) {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, TranscodeService.class);
        intent.putExtra(".cancel.id", taskId);
        intent.setAction(cancelAction());
        // This replaces any listener registered earlier for the same task id.
        registerListener(listener, taskId);
        context.startService(intent);
    }
}
