/*
 * Lists the connection states that network state listeners are told about.
 */
package com.pelratia.bisphoneplus.core.networkManager.state;

/**
 * Listener for network state changes.
 */
public interface NetworkStateListener {
    enum NetworkState {
        NETWORK_LOST, CONNECTING, UPDATING, SYNCED
    }

    void onStateChanged(NetworkState networkState);
}
