/*
 * Lists three query directions with their protobuf numbers 1 to 3, plus a Wire enum adapter for
 * reading and writing them.
 */
package core.conv.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum TLQuery implements WireEnum {
    BACKWARD(1),
    FORWARD(2),
    FLASHBACK(3);

    public static final ProtoAdapter<TLQuery> ADAPTER = ProtoAdapter.newEnumAdapter(TLQuery.class);
    private final int value;

    TLQuery(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; any number other than 1, 2 or 3 yields null.
     */
    public static TLQuery fromValue(int value) {
        switch (value) {
            case 1:
                return BACKWARD;
            case 2:
                return FORWARD;
            case 3:
                return FLASHBACK;
            default:
                return null;
        }
    }
}
