/* Stand-in for com.adjust.sdk.AdjustConfig (attribution service): the settings are kept, nothing is sent. */
package com.adjust.sdk;

import android.content.Context;

/**
 * Settings of the attribution service, handed to Adjust.onCreate.
 */
public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    boolean readMobileEquipmentIdentity;
    Boolean eventBufferingEnabled;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setReadMobileEquipmentIdentity(boolean readMobileEquipmentIdentity) {
        this.readMobileEquipmentIdentity = readMobileEquipmentIdentity;
    }

    public void setEventBufferingEnabled(Boolean eventBufferingEnabled) {
        this.eventBufferingEnabled = eventBufferingEnabled;
    }
}
