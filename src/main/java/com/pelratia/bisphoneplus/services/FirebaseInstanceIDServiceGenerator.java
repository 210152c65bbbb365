/*
 * Handles Firebase instance ID token refreshes by storing the new token in account preferences and
 * setting a flag that marks it for submission. The token is also submitted at once, but only when
 * the network manager is UPDATING or SYNCED. A null token stores nothing and is logged as a
 * nonfatal error.
 */
package com.pelratia.bisphoneplus.services;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDServiceGenerator extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Main.logger.info("FCM Firebase Refreshed Token received.");

        if (refreshedToken != null) {
            PreferenceScope.ACCOUNT.putString("pushToken", refreshedToken);
            // flag the token for submission to the server
            PreferenceScope.ACCOUNT.putBoolean("sendPushToken", true);
            // In any other connection state, nothing is sent from here; the token stays saved in
            // preferences with its submission flag set.
            if (NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.UPDATING || NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED)
                RemoteAccountService.getInstance().submitPushToken(refreshedToken);
        } else
            Main.logger.error(new NonFatal("FCM Firebase Refreshed Token is Null!"));
    }
}
