/*
 * Passes media button broadcasts on to the support library's MediaButtonReceiver, logging and
 * swallowing any IllegalStateException so the broadcast handling itself does not fail.
 */
package com.pelratia.bisphoneplus.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaButtonReceiver;

import com.pelratia.bisphoneplus.Main;

public class BluetoothMediaButtonReceiver extends MediaButtonReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            super.onReceive(context, intent);
        } catch (IllegalStateException e) {
            Main.logger.error(e);
        }
    }
}
