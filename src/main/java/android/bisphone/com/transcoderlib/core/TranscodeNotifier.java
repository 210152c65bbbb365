/*
 * Base class for a transcoding job that reports its progress as a notification. The service must
 * call attach before either notify method, because attach supplies the manager, builder, service
 * and id those methods use. Each post asks the service whether this job's path owns the foreground
 * notification. If it does, the foreground notification is replaced and the job's own id is
 * cancelled; otherwise the notification is posted under that id. taskId and info are not assigned
 * in this class.
 */
package android.bisphone.com.transcoderlib.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public abstract class TranscodeNotifier {

    protected String taskId;
    protected NotificationCompat.Builder builder;
    protected NotificationManager notificationManager;
    protected TranscodeService service;
    protected int notificationId;
    protected TranscodeInfo info;
    protected long lastUpdateTime = 0;
    /**
     * Starts at -1 so the first update, even at 0 percent, counts as an advance.
     */
    protected int lastProgress = -1;

    public final void attach(TranscodeService service, int notificationId) {
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(service);
        this.service = service;
        this.notificationId = notificationId;
    }

    public final TranscodeInfo getInfo() {
        return info;
    }

    public final TranscodeService getService() {
        return service;
    }

    public final String getTaskId() {
        return taskId;
    }

    protected final void notifyIndeterminate(TranscodeInfo info) {
        NotificationCompat.Builder titled = builder.setContentTitle(TranscodeConfig.channelId)
                .setContentText(taskId);
        titled.setContentIntent(null);
        NotificationCompat.Builder withIcon = titled.setSmallIcon(TranscodeConfig.iconResId);
        withIcon.setGroup(TranscodeService.actionPrefix);
        // With the third argument true the bar is indeterminate, so the max and current values are
        // ignored.
        withIcon.setProgress(100, 0, true)
                .setOngoing(true);

        Notification n = builder.build();

        // The foreground notification uses its own fixed id, so the per-task copy is removed to
        // avoid showing the job twice.
        if (service.promoteToForeground(info.getPath(), n)) {
            notificationManager.cancel(notificationId);
        } else {
            notificationManager.notify(notificationId, n);
        }
    }

    protected final void notifyProgress(TranscodeInfo info, boolean isOngoing) {
        long time = System.currentTimeMillis();
        int progress = (int) info.getProgress();
        // Throttle updates to at most one per second unless the task has finished
        if (time - lastUpdateTime >= 1000 && progress - lastProgress > 0) {
            // The baseline moves only when an update is accepted. A throttled update at 100
            // percent or more skips the early return, so the final state is always posted.
            lastProgress = progress;
            lastUpdateTime = time;
        } else if (info.getProgress() < 100) {
            return;
        }

        NotificationCompat.Builder titled = builder.setContentTitle(TranscodeConfig.channelId)
                .setContentText(taskId);
        titled.setContentIntent(null);
        NotificationCompat.Builder withIcon = titled.setSmallIcon(TranscodeConfig.iconResId);
        withIcon.setGroup(TranscodeService.actionPrefix);
        // The max is the projected total size and the current value is the size so far. For
        // example, size 500 at progress 25 gives max 500 / 0.25 = 2000 and current 500, a bar a
        // quarter full.
        withIcon.setProgress((int) (info.getSize() / (info.getProgress() / 100.0)), (int) info.getSize(), false)
                .setOngoing(isOngoing);

        Notification n = builder.build();

        if (service.promoteToForeground(info.getPath(), n)) {
            notificationManager.cancel(notificationId);
        } else {
            notificationManager.notify(notificationId, n);
        }
    }

    public abstract void cancel();
}
