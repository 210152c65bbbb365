/*
 * Maps each known preference key name to the PreferenceScope that owns it.
 * PreferenceScope.checkKey looks keys up here on every read, write and removal, and throws
 * IllegalArgumentException for a key that is missing or mapped to another scope. A new key must
 * therefore be added here before use. The owning scope decides which SharedPreferences file stores
 * the key, e.g. "phoneNumber" maps to ACCOUNT and so lives in the file named "account".
 */
package com.pelratia.bisphoneplus.preference;

import java.util.HashMap;

public final class PreferenceKeys {
    /**
     * Package-private so PreferenceScope can read it, and filled once by the static initializer
     * below.
     */
    static final HashMap<String, PreferenceScope> scopeByKey;

    static {
        // Touching these enum constants initializes PreferenceScope, whose constructors call
        // Main.appContext.getSharedPreferences, so the application context must be set before this
        // class loads.
        scopeByKey = new HashMap<>();

        // 'PROFILE' keys ======================================================================
        scopeByKey.put("countryCode", PreferenceScope.PROFILE);
        scopeByKey.put("registerState", PreferenceScope.PROFILE);
        scopeByKey.put("profileChangeCount", PreferenceScope.PROFILE);
        scopeByKey.put("profileAvatarState", PreferenceScope.PROFILE);

        // 'SETTING' keys =================================================================
        scopeByKey.put("autoSaveImage", PreferenceScope.SETTING);
        scopeByKey.put("autoSaveVideo", PreferenceScope.SETTING);

        scopeByKey.put("shakeIt", PreferenceScope.SETTING);

        scopeByKey.put("imageAutoDownload", PreferenceScope.SETTING);
        scopeByKey.put("videoAutoDownload", PreferenceScope.SETTING);
        scopeByKey.put("fileAutoDownload", PreferenceScope.SETTING);
        scopeByKey.put("audioAutoDownload", PreferenceScope.SETTING);

        scopeByKey.put("keepMediaTimeInterval", PreferenceScope.SETTING);
        scopeByKey.put("clearDataTimeStamp", PreferenceScope.SETTING);

        scopeByKey.put("textSize", PreferenceScope.SETTING);

        scopeByKey.put("backgroundName", PreferenceScope.SETTING);

        // The passcode keys sit in SETTING, so PreferenceScope.clearAll wipes them together with
        // every other scope's keys.
        scopeByKey.put("passcode", PreferenceScope.SETTING);
        scopeByKey.put("passcodeEnable", PreferenceScope.SETTING);
        scopeByKey.put("passcodeTime", PreferenceScope.SETTING);
        scopeByKey.put("passcodeAutoLock", PreferenceScope.SETTING);
        scopeByKey.put("passcodeAutoLockId", PreferenceScope.SETTING);
        scopeByKey.put("passcodeForceLock", PreferenceScope.SETTING);

        // 'OTHER' keys ===================================================================
        scopeByKey.put("contactVersionSum", PreferenceScope.OTHER);
        scopeByKey.put("convSyncTime", PreferenceScope.OTHER);
        scopeByKey.put("boardSyncTime", PreferenceScope.OTHER);

        scopeByKey.put("connectionPort", PreferenceScope.OTHER);
        scopeByKey.put("connectionIp", PreferenceScope.OTHER);
        scopeByKey.put("connInterval", PreferenceScope.OTHER);
        scopeByKey.put("connRetry", PreferenceScope.OTHER);
        scopeByKey.put("isConnected", PreferenceScope.OTHER);

        scopeByKey.put("portHeight", PreferenceScope.OTHER);
        scopeByKey.put("landHeight", PreferenceScope.OTHER);

        scopeByKey.put("sendingUID", PreferenceScope.OTHER);
        scopeByKey.put("tdt", PreferenceScope.OTHER);

        scopeByKey.put("inboxSeq", PreferenceScope.OTHER);
        scopeByKey.put("syncApp", PreferenceScope.OTHER);

        scopeByKey.put("registerTokenLimitCount", PreferenceScope.OTHER);
        scopeByKey.put("registerTokenLastRequestTime", PreferenceScope.OTHER);

        scopeByKey.put("lastLocale", PreferenceScope.OTHER);

        scopeByKey.put("locationSharingSubmitEnabled", PreferenceScope.OTHER);

        scopeByKey.put("recentEmoji", PreferenceScope.OTHER);

        scopeByKey.put("pinnedConversationNum", PreferenceScope.OTHER);
        scopeByKey.put("pinnedConversationSets", PreferenceScope.OTHER);

        scopeByKey.put("shakeItSets", PreferenceScope.OTHER);

        // 'ACCOUNT' keys ================================================================
        scopeByKey.put("ast", PreferenceScope.ACCOUNT);
        scopeByKey.put("appId", PreferenceScope.ACCOUNT);
        scopeByKey.put("phoneNumber", PreferenceScope.ACCOUNT);

        scopeByKey.put("pushToken", PreferenceScope.ACCOUNT);
        scopeByKey.put("sendPushToken", PreferenceScope.ACCOUNT);
    }
}
