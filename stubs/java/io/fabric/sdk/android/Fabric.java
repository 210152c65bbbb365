/* Stand-in for Fabric's io.fabric.sdk.android.Fabric (crash-report service): it only keeps the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the kits started for the application.
 */
public class Fabric {

    private static volatile Fabric instance;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            synchronized (Fabric.class) {
                if (instance == null) {
                    instance = new Fabric(kits);
                }
            }
        }
        return instance;
    }
}
