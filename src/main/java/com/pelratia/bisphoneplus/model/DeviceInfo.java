/*
 * Mutable holder of device fields, with extra string properties kept in a map keyed by short
 * constant names; the manufacturer is read from that map.
 */
package com.pelratia.bisphoneplus.model;

import java.util.HashMap;

/**
 * Bean that contains required device information
 */
public final class DeviceInfo {

    /**
     * Phone UDID.
     */
    private final String udidKey = "UDID";

    public boolean flag;
    public boolean enabled;
    public int type;
    public String model;
    public long startTime;
    public long timestamp;
    public HashMap<String, String> extras;

    private final String osvKey = "OSV";
    private final String appvKey = "APPV";
    private final String cpuaKey = "CPUA";
    private final String manufKey = "MANUF";

    public DeviceInfo() {
        extras = new HashMap<String, String>();
    }

    public String getManufacturer() {
        return extras.get(manufKey);
    }

    public String getModelName() {
        if (model == null) {
            return null;
        }

        // Cuts off a parenthesized suffix along with the character just before "("; "Pixel 3
        // (beta)" becomes "Pixel 3".
        if (model.contains("(") && model.contains(")")) {
            return model.substring(0, model.indexOf("(") - 1);
        }

        return model;
    }
}
