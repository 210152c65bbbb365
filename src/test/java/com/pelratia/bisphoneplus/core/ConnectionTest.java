/*
 * Drives a registered app through a dropped and restored network and then a disconnect from the
 * server's side. At each step it checks the chat toolbar title and the stub server's view of the
 * connection. setNetwork fakes the platform side: it changes the shadow connectivity manager's
 * active network and calls every registered network callback. Each step is followed by waitFor
 * polls, because reconnecting and syncing finish asynchronously.
 */
package com.pelratia.bisphoneplus.core;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Keeping the server connection: a lost network shows "Waiting for network" until it comes back
 * and the app is synced again, and a connection that the server closes is opened again and
 * authenticated.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Takes the device's network away, or gives it back, and tells the registered callbacks.
     */
    public static void setNetwork(NetworkInfo info, Network network) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is set before the callbacks run, so a callback that asks the
        // manager for the current network already sees the new state.
        shadowOf(connectivity).setActiveNetworkInfo(info);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // A null info means the network is gone, so each callback gets onLost; any other info
            // is reported with onAvailable for the same network object.
            if (info == null) {
                callback.onLost(network);
            } else {
                callback.onAvailable(network);
            }
        }
    }

    @Test
    public void aLostNetworkWaitsAndAClosedConnectionReconnects() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone("9121231460"),
                server.verificationCode("989121231460"), "Sara")).setup().get();
        TextView title = main.findViewById(R.id.toolbar).findViewById(R.id.chat_toolbar_view_title);
        String synced = main.getString(R.string.conversation_chats);
        // Sync must finish before the network is dropped, so the later title change comes from the
        // loss and not from startup.
        assertTrue(waitFor(() -> NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both are saved before the loss so that the same info and network can be handed back when
        // the network returns.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        Network network = connectivity.getActiveNetwork();
        setNetwork(null, network);
        assertTrue(waitFor(() -> main.getString(R.string.Network_lost).equals(title.getText().toString())));
        // The stub server knows the user by the number with the 98 prefix; this waits until the
        // app's connection has closed on the server's side.
        assertTrue(waitFor(() -> !server.connected("989121231460")));
        setNetwork(info, network);
        assertTrue(waitFor(() -> server.connected("989121231460")));
        assertTrue(waitFor(() -> synced.equals(title.getText().toString())));

        // Closes the connection from the server's end while the network stays up; the app must
        // reopen it and reach SYNCED again without help.
        server.disconnect("989121231460");
        assertTrue(waitFor(() -> server.connected("989121231460")));
        assertTrue(waitFor(() -> NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED));
    }
}
