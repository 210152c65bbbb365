package com.pelratia.bisphoneplus.common;

public class Constants {

    public final static String applicationId;

    public final static String clientId;

    public final static String secretId;

    public final static String dbSecret;

    public final static String APP_LABEL = "Messenger";

    public final static String FOURSQUARE_CLIENT_ID = System.getProperty("app.foursquare.client.id", "");

    public final static String FOURSQUARE_CLIENT_SECRET = System.getProperty("app.foursquare.client.secret", "");

    static {
        // Must run before the four assignments below, since calling a native getter before its
        // library is loaded throws UnsatisfiedLinkError.
        System.loadLibrary("constants-key");
        applicationId = getApplicationId();
        clientId = getClientId();
        secretId = getSecretId();
        dbSecret = getDbSecret();
    }

    /**
     * The venue search's base URL, read at each call so that the property set at run time counts.
     */
    public static String getFoursquareUrl() {
        return System.getProperty("app.foursquare.url", "https://api.foursquare.com/");
    }

    /**
     * The static map images' base URL, read like the venue search's.
     */
    public static String getStaticMapUrl() {
        return System.getProperty("app.staticmap.url", "https://maps.googleapis.com/");
    }

    static native String getApplicationId();

    static native String getClientId();

    static native String getSecretId();

    static native String getDbSecret();
}
