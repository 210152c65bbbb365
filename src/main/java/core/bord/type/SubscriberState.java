/*
 * Wire enum of the four subscriber states with their wire numbers; ADAPTER writes a constant as a
 * varint of getValue().
 */
package core.bord.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum SubscriberState implements WireEnum {
    JOINED(1),
    INVITED(2),
    KICKED(3),
    LEFT(4);

    public static final ProtoAdapter<SubscriberState> ADAPTER = ProtoAdapter.newEnumAdapter(SubscriberState.class);

    private final int value;

    SubscriberState(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }

    /**
     * Returns the constant for 1 to 4 and null for any other number, for example 0 or 5.
     */
    public static SubscriberState fromValue(int value) {
        switch (value) {
            case 1: return JOINED;
            case 2: return INVITED;
            case 3: return KICKED;
            case 4: return LEFT;
            default: return null;
        }
    }
}
