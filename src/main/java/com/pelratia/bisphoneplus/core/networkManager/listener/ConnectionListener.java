package com.pelratia.bisphoneplus.core.networkManager.listener;

/**
 * Listener for a network socket connection.
 */
public interface ConnectionListener {
    /**
     * A pair of callbacks for the two socket connection transitions.
     */
    void onConnected();
    void onDisconnected();
}
