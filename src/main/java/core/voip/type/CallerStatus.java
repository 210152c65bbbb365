/*
 * Lists the caller outcomes with their protobuf numbers 1 to 5 and a Wire adapter; getValue yields
 * the number sent on the wire, and fromValue turns a number back into a constant.
 */
package core.voip.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum CallerStatus implements WireEnum {
    CALL_CANCELED(1),
    CALL_BUSY(2),
    CALL_NOT_ANSWERED(3),
    CALL_ANSWERED(4),
    CALL_PEER_UNAVAILABLE(5);

    public static final ProtoAdapter<CallerStatus> ADAPTER = ProtoAdapter.newEnumAdapter(CallerStatus.class);
    private final int value;

    CallerStatus(int value) {
        this.value = value;
    }

    /**
     * Any number outside 1 to 5, such as 0 or 6, gives null instead of throwing, so a null result
     * marks a number with no constant.
     */
    public static CallerStatus fromValue(int value) {
        switch (value) {
            case 1:
                return CALL_CANCELED;
            case 2:
                return CALL_BUSY;
            case 3:
                return CALL_NOT_ANSWERED;
            case 4:
                return CALL_ANSWERED;
            case 5:
                return CALL_PEER_UNAVAILABLE;
            default:
                return null;
        }
    }

    @Override
    public final int getValue() {
        return this.value;
    }
}
