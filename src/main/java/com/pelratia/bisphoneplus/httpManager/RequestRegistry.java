/*
 * Keeps static bookkeeping of DownloadRequest objects by tag, together with their pending queue
 * and the DownloadWorker holding the current task.
 */
package com.pelratia.bisphoneplus.httpManager;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

public final class RequestRegistry {

    static PriorityBlockingQueue<DownloadRequest> pendingQueue;

    static DownloadWorker currentState;

    static Map<String, DownloadRequest> requestMap;


    private static DownloadRequest findRequest(String tag) {
        if (requestMap.containsKey(tag)) {
            return requestMap.get(tag);

        } else {
            return null;
        }
    }


    /**
     * If the target's key matches the worker's current task, the worker's running flag is cleared.
     * The request then leaves the queue and the map. currentState must be set before this runs,
     * and an unknown tag changes nothing.
     */
    public static void cancel(String tag) {
        DownloadRequest cancelTarget = findRequest(tag);

        DownloadWorker currentState = RequestRegistry.currentState;
        boolean sameTask;
        if (currentState.currentTask != null && cancelTarget != null)
            sameTask = TextUtils.equals(currentState.currentTask.key, cancelTarget.key);
        else sameTask = false;

        if (sameTask) {
            currentState.running = false;
        }

        pendingQueue.remove(cancelTarget);
        requestMap.remove(tag);

    }

    /**
     * Looks up by the given id but removes by the request's own key. The queue is left untouched.
     */
    public static void remove(String mailBoxId) {
        DownloadRequest request = findRequest(mailBoxId);
        if(request != null){
            requestMap.remove(request.key);
        }
    }

}
