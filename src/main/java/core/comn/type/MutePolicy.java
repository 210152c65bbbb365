/*
 * Lists mute settings with their wire integer codes 1, 2 and 3.
 */
package core.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum MutePolicy implements WireEnum {
    MUTE(1),
    UNMUTE(2),
    MUTE_UNTIL(3);

    public static final ProtoAdapter<MutePolicy> ADAPTER = ProtoAdapter.newEnumAdapter(MutePolicy.class);

    private final int value;

    MutePolicy(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Returns null for any code other than 1 to 3, including 0, since no constant has code 0.
     */
    public static MutePolicy fromValue(int value) {
        switch (value) {
            case 1:
                return MUTE;
            case 2:
                return UNMUTE;
            case 3:
                return MUTE_UNTIL;
        }

        return null;
    }
}
