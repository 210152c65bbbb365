/*
 * Routes HttpRequest objects by type into three queue and map pairs, each drained by its own
 * QueueWorker: downloads (0), uploads (1 and 2) and locations (4). The maps are keyed by tag plus
 * id and decide whether a request is still live. register adds to both, cancel stops the transfer
 * and forgets it, and removeRequest drops only the map entry.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.httpManager.callback.HttpCallback;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

public final class RequestScheduler {

     static PriorityBlockingQueue<HttpRequest>
             downloadQueue, uploadQueue, locationQueue;

     static Map<String, HttpRequest>
             downloadMap, uploadMap, locationMap;

     static QueueWorker downloadWorker, uploadWorker, locationWorker;


    /**
     * Checks the download, location and upload maps in that order and returns the first hit. Tag
     * "m1" with id 3 looks up "m13", matching HttpRequest.key. A null result means the request was
     * cancelled, removed or never registered.
     */
    public static HttpRequest find(String tag, int id) {

        HttpRequest request;
        if (downloadMap.containsKey(tag+id)) {
            request = downloadMap.get(tag+id);
        } else if (locationMap.containsKey(tag+id)) {
            request = locationMap.get(tag+id);
        }  else if (uploadMap.containsKey(tag+id)) {
            request = uploadMap.get(tag+id);
        }else {
            request = null;
        }
        return request;
    }


    /**
     * The map entry is made before the queue add, so a worker that takes the request at once can
     * already find it. Types other than 0, 1, 2 and 4 are dropped without notice.
     */
    public static void register(HttpRequest request) {
        switch (request.type) {
            case 0: {
                downloadMap.put(request.key(), request);
                downloadQueue.add(request);
                for (HttpCallback callback : request.listeners) {
                }
                break;
            }
            case 1:
            case 2: {
                uploadMap.put(request.key(), request);
                uploadQueue.add(request);
                for (HttpCallback callback : request.listeners) {
                }
                break;
            }
            case 4: {
                locationMap.put(request.key(), request);
                locationQueue.add(request);
                for (HttpCallback callback : request.listeners) {
                }
                break;
            }
                default:
            break;
        }
    }


    /**
     * Listeners get onComplete on a cancel, not onFailure. For downloads and locations the worker
     * is stopped before the request leaves the queue and map, while for uploads the worker is told
     * last.
     */
    public static void cancel(String tag, int id) {
        HttpRequest cancelTarget = find(tag, id);

        if(cancelTarget != null) {
            switch (cancelTarget.type) {
                case 0: {
                    downloadWorker.cancelCurrent(cancelTarget);

                    downloadQueue.remove(cancelTarget);

                    downloadMap.remove(cancelTarget.key());

                    for (HttpCallback callback : cancelTarget.listeners) {
                        callback.onComplete();
                    }
                    break;
                }
                case 1:
                case 2: {

                    uploadQueue.remove(cancelTarget);

                    uploadMap.remove(cancelTarget.key());

                    for (HttpCallback callback : cancelTarget.listeners) {
                        callback.onComplete();
                    }
                    uploadWorker.cancelCurrent(cancelTarget);
                    break;
                }
                case 4: {
                    locationWorker.cancelCurrent(cancelTarget);

                    locationQueue.remove(cancelTarget);

                    locationMap.remove(cancelTarget.key());

                    for (HttpCallback callback : cancelTarget.listeners) {
                        callback.onComplete();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Drops only the map entry. The request stays queued until QueueWorker takes it, finds nothing
     * and skips it, and listeners are not told.
     */
    public static void removeRequest(String tag, int id) {
        HttpRequest removeTarget = find(tag,id);
        if(removeTarget!= null){
            switch (removeTarget.type) {
                case 0: {
                    downloadMap.remove(removeTarget.key());
                    break;
                }
                case 1:
                case 2: {
                    uploadMap.remove(removeTarget.key());
                    break;
                }
                case 4: {
                    locationMap.remove(removeTarget.key());
                    break;
                }
                default:
                    break;
            }
        }
    }

}
