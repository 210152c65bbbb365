package com.pelratia.bisphoneplus.core.networkManager.listener;

/**
 * Listener for the start and finish of a sync.
 */
public interface SyncListener {
   /**
    * A pair of callbacks for one sync, start and then finish.
    */
   void onSyncStarted();
   void onSyncFinished();
}
