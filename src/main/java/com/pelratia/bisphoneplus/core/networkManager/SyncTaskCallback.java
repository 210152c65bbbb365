/*
 * Runs pendingSyncTasks as a queue, one step at a time: the first add starts it, and each removal
 * starts the new head. When the list empties, connState becomes SYNCED, the first post-auth step
 * starts and listeners are notified.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.model.ObservableList;

final class SyncTaskCallback implements ObservableList.Listener {
    final NetworkManager manager;

    SyncTaskCallback(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemAdded() {
        // Only a list of size 1 starts a step, so items added behind a running head wait their
        // turn.
        if (manager.pendingSyncTasks.size() == 1) {
            NetworkManager.runSyncTask(manager, manager.pendingSyncTasks.get(0));
        }
    }

    @Override
    public void onItemRemoved() {
        if (manager.pendingSyncTasks.size() == 0) {
            Main.logger.debug("connection synced");

            manager.connState = NetworkStateListener.NetworkState.SYNCED;
            if (manager.postAuthSyncTasks.size() > 0) {
                NetworkManager.runSyncTask(manager, manager.postAuthSyncTasks.get(0));
            }
            manager.notifyStateListeners();
            return;
        }
        NetworkManager.runSyncTask(manager, manager.pendingSyncTasks.get(0));
    }
}
