/*
 * Watches cellular and Wi-Fi networks through ConnectivityManager and, whenever one becomes
 * available or is lost, runs NetworkConnectivityChangeReceiver.onReceive with the application
 * context and a null intent. register lazily creates one shared callback instance and registers it
 * with the system service.
 */
package com.pelratia.bisphoneplus.receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.receiver.NetworkConnectivityChangeReceiver;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    private NetworkConnectivityChangeReceiver connectivityReceiver = new NetworkConnectivityChangeReceiver();
    static NetworkChangeCallback instance;

    public static void register(Context context) {
        // Below Android N (API 24) nothing is registered, so whenever the LOLLIPOP check below is
        // reached it always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            NetworkRequest networkRequest = builder.build();
            ConnectivityManager connectivityManager = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
            // The static instance is created once and reused, but every call to register still
            // passes it to registerNetworkCallback again.
            if (instance == null)
                instance = new NetworkChangeCallback();
            connectivityManager.registerNetworkCallback(networkRequest, instance);

        }
    }

    @Override
    public final void onAvailable(Network network) {
        connectivityReceiver.onReceive(Main.appContext, null);
    }

    @Override
    public final void onLost(Network network) {
        connectivityReceiver.onReceive(Main.appContext, null);
    }

}
