/*
 * Background service that is started rather than bound. On creation it links the connection
 * manager to the network request queue, and it resumes location sharing if the user is registered
 * and sharing was enabled in preferences.
 */
package com.pelratia.bisphoneplus.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelratia.bisphoneplus.core.networkManager.ConnectionManager;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.location.LocationSharingManager;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;

public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        ConnectionManager.getInstance().addConnectionListener(NetworkManager.getInstance().requestQueue);

        LocationSharingManager sharingManager = LocationSharingManager.getInstance();
        if (UserAccount.getInstance().isRegistered() && PreferenceScope.OTHER.getBoolean("locationSharingSubmitEnabled", false)) {
            sharingManager.startSharing(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the app's task is swiped away, the media player notification is cancelled.
        NotificationGenerator.cancelMediaPlayerNotification();
    }
}
