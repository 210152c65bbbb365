/*
 * Lists the four outcomes a callee can have, each tied to the number written on the wire, and maps
 * those numbers back to constants.
 */
package core.voip.calg.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum CalleeResult implements WireEnum {
    MISSED(1),
    REJECTED(2),
    ACCEPTED(3),
    NOT_REACHED(4);
    
    public static final ProtoAdapter<CalleeResult> ADAPTER = ProtoAdapter.newEnumAdapter(CalleeResult.class);
    private final int value;

    private CalleeResult(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return this.value;
    }

    /**
     * Numbers 1 to 4 map to constants; any other number, such as 0 or 5, gives null rather than an
     * exception.
     */
    public static CalleeResult fromValue(int value) {
        switch (value) {
            case 1:
                return MISSED;
            case 2:
                return REJECTED;
            case 3:
                return ACCEPTED;
            case 4:
                return NOT_REACHED;
            default:
                return null;
        }
    }
}
