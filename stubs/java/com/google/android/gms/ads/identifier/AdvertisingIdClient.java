/* Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (ad service): Play services are absent here, so no advertising id is ever had. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Reads the advertising id from Google Play services, which this machine does not have.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    /**
     * The advertising id and its settings.
     */
    public static final class Info {

        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
