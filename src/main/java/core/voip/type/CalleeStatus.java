/*
 * Lists the callee outcomes with their protobuf numbers 1 to 3 and a Wire adapter; getValue gives
 * the number written on the wire, and fromValue maps a number back to a constant.
 */
package core.voip.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum CalleeStatus implements WireEnum {
    CALL_MISSED(1),
    CALL_REJECTED(2),
    CALL_ACCEPTED(3);

    public static final ProtoAdapter<CalleeStatus> ADAPTER = ProtoAdapter.newEnumAdapter(CalleeStatus.class);
    private final int value;

    CalleeStatus(int value) {
        this.value = value;
    }

    /**
     * Returns null for any number other than 1, 2 or 3, such as 0 or 4.
     */
    public static CalleeStatus fromValue(int value) {
        switch (value) {
            case 1:
                return CALL_MISSED;
            case 2:
                return CALL_REJECTED;
            case 3:
                return CALL_ACCEPTED;
            default:
                return null;
        }
    }

    @Override
    public final int getValue() {
        return this.value;
    }
}
