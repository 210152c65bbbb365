package com.pelratia.bisphoneplus.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.Flag;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.util.LockScreenLifecycle;

import org.greenrobot.eventbus.EventBus;

/**
 * Receiver for changes in network connectivity
 */

public class NetworkConnectivityChangeReceiver extends BroadcastReceiver {
    /**
     * The last computed state. It is static and volatile so isConnected can read it from any
     * thread without locking.
     */
    private static volatile boolean connected = false;

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        // The intent is not read. Each broadcast re-queries the system and allows posting.
        NetworkConnectivityChangeReceiver.updateConnectivity(true);
    }

    /**
     * Return the internet connection state cached in this receiver.
     *
     * @return true if internet connection is available, false otherwise
     */
    public static boolean isConnected() {
        return connected;
    }

    /**
     * Update `connected` according to the state reported by system and return the new value
     * also post the new value on the event bus for the listeners to receive.
     *
     * @param postEvent a flag indicating whether the new value should be propagated to the listeners.
     * @return the new value for `connected`.
     */
    public static synchronized boolean updateConnectivity(boolean postEvent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Main.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean boolConnected = (activeNetwork != null && activeNetwork.isConnected());
        Main.logger.verbose("NetworkInfo isConnected: " + boolConnected + " --- getState: " + (activeNetwork == null ? null : activeNetwork.getState()));

        // From Lollipop on, with the app in the foreground and power-save mode on, a present
        // network in state DISCONNECTED counts as connected. If there is no active network at all,
        // this does not apply.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                LockScreenLifecycle.getInstance().isInForeground() && !boolConnected &&
                activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.DISCONNECTED &&
                ((PowerManager) Main.appContext.getSystemService(Context.POWER_SERVICE))
                        .isPowerSaveMode()) {
            Main.logger.info("Force setting connectivity to TRUE even though network state is disconnected");
            boolConnected = true;
        }

        // An event is posted when the value flips. It is also posted on every call while connected
        // if NetworkManager is still CONNECTING or NETWORK_LOST, so a repeated connected state can
        // fire again. With postEvent false nothing is posted, but the cache still updates.
        if (connected != boolConnected || (boolConnected &&
                (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.CONNECTING ||
                        NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.NETWORK_LOST))) {
            Main.logger.debug("Network State Change: Posting Event");
            if (postEvent) EventBus.getDefault().post(new Flag(boolConnected));
        } else {
            Main.logger.verbose("Network State Change: Skipping Event");
        }

        // The cache is written only after the comparison above, which needs the old value.
        connected = boolConnected;
        return boolConnected;
    }
}
