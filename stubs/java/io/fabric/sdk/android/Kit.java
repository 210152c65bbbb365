/* Stand-in for Fabric's io.fabric.sdk.android.Kit (crash-report service): no report leaves the device. */
package io.fabric.sdk.android;

/**
 * A service that Fabric.with starts.
 */
public abstract class Kit {
}
