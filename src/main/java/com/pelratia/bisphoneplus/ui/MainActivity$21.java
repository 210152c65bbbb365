/*
 * Lookup tables that give enum values dense case numbers. The first is indexed by
 * ConnectionManager.State ordinal and maps CONNECTING, UPDATING, NETWORK_LOST and SYNCED to 1
 * through 4. The second is indexed by a MainActivity.Tab value minus one and maps CHATS, CALLS,
 * SETTINGS and DISCOVERY to 1 through 4. Both are filled once in the static initializer, and any
 * slot not set stays 0.
 */
package com.pelratia.bisphoneplus.ui;

// Switch maps for the switches in MainActivity.
final class MainActivity$21 {
    static final int[] $SwitchMap$com$pelratia$bisphoneplus$core$networkManager$connection$ConnectionManager$State = new int[com.pelratia.bisphoneplus.core.networkManager.connection.ConnectionManager.State.values().length];
    static final int[] $SwitchMap$com$pelratia$bisphoneplus$ui$MainActivity$Tab;

    static {
        // Each entry has its own try, so a NoSuchFieldError for one constant at run time leaves
        // the other entries filled.
        try {
            $SwitchMap$com$pelratia$bisphoneplus$core$networkManager$connection$ConnectionManager$State[com.pelratia.bisphoneplus.core.networkManager.connection.ConnectionManager.State.CONNECTING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$core$networkManager$connection$ConnectionManager$State[com.pelratia.bisphoneplus.core.networkManager.connection.ConnectionManager.State.UPDATING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$core$networkManager$connection$ConnectionManager$State[com.pelratia.bisphoneplus.core.networkManager.connection.ConnectionManager.State.NETWORK_LOST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$core$networkManager$connection$ConnectionManager$State[com.pelratia.bisphoneplus.core.networkManager.connection.ConnectionManager.State.SYNCED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$pelratia$bisphoneplus$ui$MainActivity$Tab = new int[MainActivity.Tab.values().length];
        try {
            // Tab values are shifted down by one to index from zero, so a CHATS value of 1 would
            // fill slot 0.
            $SwitchMap$com$pelratia$bisphoneplus$ui$MainActivity$Tab[MainActivity.Tab.CHATS - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$ui$MainActivity$Tab[MainActivity.Tab.CALLS - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$ui$MainActivity$Tab[MainActivity.Tab.SETTINGS - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelratia$bisphoneplus$ui$MainActivity$Tab[MainActivity.Tab.DISCOVERY - 1] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
