/*
 * Lists the five outcomes seen from the caller's side together with their wire numbers, and maps a
 * number back to its constant.
 */
package core.voip.calg.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum CallerResult implements WireEnum {
    UNAVAILABLE(1),
    CANCELED(2),
    BUSY(3),
    NOT_ANSWERED(4),
    ANSWERED(5);
    
    public static final ProtoAdapter<CallerResult> ADAPTER = ProtoAdapter.newEnumAdapter(CallerResult.class);
    private final int value;

    private CallerResult(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return this.value;
    }

    /**
     * Numbers 1 to 5 map to constants; any other number, such as 0 or 6, gives null instead of
     * throwing.
     */
    public static CallerResult fromValue(int value) {
        switch (value) {
            case 1:
                return UNAVAILABLE;
            case 2:
                return CANCELED;
            case 3:
                return BUSY;
            case 4:
                return NOT_ANSWERED;
            case 5:
                return ANSWERED;
            default:
                return null;
        }
    }
}
