package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.model.ObservableList;
import com.pelratia.bisphoneplus.preference.PreferenceScope;

final class AuthSyncCallback implements ObservableList.Listener {
    final NetworkManager manager;

    AuthSyncCallback(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemAdded() {

    }

    @Override
    public void onItemRemoved() {
        // Starts the next post-auth step. When none remain, syncApp and the deactivating flag set
        // with it are cleared and the session state is fetched again.
        if (manager.postAuthSyncTasks.size() > 0) {
            NetworkManager.runSyncTask(manager, manager.postAuthSyncTasks.get(0));
            return;
        }
        if (manager.postAuthSyncTasks.size() == 0) {
            PreferenceScope.OTHER.putBoolean("syncApp", false);
            BackgroundTaskExecutor.deactivating = false;
            manager.requestSessState(true, null);
        }

    }
}
