/*
 * Enumerates four device kinds, each paired with the integer used for it on the protobuf wire. The
 * Wire enum adapter and fromValue both map between those integers and the constants.
 */
package core.stat.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum Device implements WireEnum {
    ANDROID(1),
    IOS(2),
    WEB(3),
    UNKNOWN(4);
    
    public static final ProtoAdapter<Device> ADAPTER = ProtoAdapter.newEnumAdapter(Device.class);
    private final int value;

    private Device(int value) {
        this.value = value;
    }

    /**
     * Any number outside 1–4, for example 0 or 5, returns null rather than throwing, so callers
     * must handle null.
     */
    public static Device fromValue(int value) {
        switch (value) {
            case 1:
                return ANDROID;
            case 2:
                return IOS;
            case 3:
                return WEB;
            case 4:
                return UNKNOWN;
            default:
                return null;
        }
    }

    @Override
    public final int getValue() {
        return this.value;
    }
}
