/*
 * Names the two sides of a call, caller as 1 and callee as 2 on the wire, with fromValue turning
 * those numbers back into constants.
 */
package core.voip.calg.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum Role implements WireEnum {
    CALLER(1),
    CALLEE(2);
    
    public static final ProtoAdapter<Role> ADAPTER = ProtoAdapter.newEnumAdapter(Role.class);
    private final int value;

    private Role(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return this.value;
    }

    /**
     * Any number other than 1 or 2, including 0, gives null.
     */
    public static Role fromValue(int value) {
        switch (value) {
            case 1:
                return CALLER;
            case 2:
                return CALLEE;
            default:
                return null;
        }
    }
}
