package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.listener.SyncListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reconnects one SocketHandler after its socket ends while the network is available. The wait
 * starts at one second and doubles after each failed attempt, up to one minute; a connection or a
 * network change starts it again from one second.
 */
final class ReconnectionManager implements SyncListener {
    private static final long MIN_DELAY = 1000L;
    private static final long MAX_DELAY = 60000L;

    private final SocketHandler socketHandler;
    private final Timer timer = new Timer("reconnect-timer", true);
    private TimerTask reconnectTask;
    private long delay = MIN_DELAY;
    private volatile boolean networkAvailable = true;

    private ReconnectionManager(SocketHandler socketHandler) {
        this.socketHandler = socketHandler;
    }

    static ReconnectionManager create(SocketHandler socketHandler) {
        return new ReconnectionManager(socketHandler);
    }

    /**
     * ConnectionManager connects at once after this, so only the wait is reset.
     */
    final synchronized void onNetworkAvailable() {
        networkAvailable = true;
        delay = MIN_DELAY;
        cancelReconnect();
    }

    /**
     * No attempt is made until the network comes back.
     */
    final synchronized void onNetworkLost() {
        networkAvailable = false;
        cancelReconnect();
    }

    @Override
    public final synchronized void onSyncStarted() {
        delay = MIN_DELAY;
        cancelReconnect();
    }

    @Override
    public final synchronized void onSyncFinished() {
        if (!networkAvailable) {
            return;
        }
        cancelReconnect();
        Main.logger.debug("Reconnecting in " + delay + " ms");
        reconnectTask = new TimerTask() {
            @Override
            public void run() {
                // A connect already started elsewhere is left alone, since connect() closes an
                // open socket.
                if (networkAvailable && !socketHandler.active) {
                    socketHandler.connect();
                }
            }
        };
        timer.schedule(reconnectTask, delay);
        delay = Math.min(delay * 2, MAX_DELAY);
    }

    private void cancelReconnect() {
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }
}
