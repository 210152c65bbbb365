/*
 * One-shot check scheduled by startSync: if steps are still pending when it fires, reports the
 * socket as disconnected.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import java.util.TimerTask;

final class PingTimerTask extends TimerTask {
    final NetworkManager manager;

    PingTimerTask(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.pendingSyncTasks.size() > 0)
            ConnectionManager.getInstance().notifySocketDisconnection();
    }
}
