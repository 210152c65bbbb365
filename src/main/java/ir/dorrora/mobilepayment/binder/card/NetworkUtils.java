package ir.dorrora.mobilepayment.binder.card;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <p>
 * The purpose of this class is to check for network availability
 * using native android api
 * </p>
 * <p>
 * Filename: NetworkUtils.java
 * </p>
 */
public final class NetworkUtils {

    /**
     * Checks both wifi and data connections
     *
     * @param context calling context
     * @return true if the active network is mobile data or wifi and is available and connected, false otherwise
     */
    public static boolean isNetworkAvailable(final Context context) {

        // Only these two types count; any other active network type returns false.
        int[] ConnectivityTypes = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};


        try {
            final ConnectivityManager connectivity = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            for (int i = 0; i < ConnectivityTypes.length; i++) {
                int ConnType = ConnectivityTypes[i];
                // The same active network is read for each type. It passes when its type is one of
                // the two and it is both available and connected.
                NetworkInfo ni = connectivity.getActiveNetworkInfo();
                if (ni != null && ni.getType() == ConnType && ni.isAvailable() && ni.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

}
