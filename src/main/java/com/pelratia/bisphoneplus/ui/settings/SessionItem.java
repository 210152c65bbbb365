/*
 * Holds one row of the active-sessions list: a header string, a device, or a footer marker, chosen
 * by type.
 */
package com.pelratia.bisphoneplus.ui.settings;

import com.pelratia.bisphoneplus.model.DeviceInfo;

public final class SessionItem {
    int type = 0; // 0: header, 1: device, 2: footer

    DeviceInfo session;
    String header;

    SessionItem(int type, DeviceInfo session, String header) {
        this.type = type;
        this.session = session;
        this.header = header;
    }
}
