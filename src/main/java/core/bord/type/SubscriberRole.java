/*
 * Wire enum of the four subscriber roles, each carrying its wire number; ADAPTER encodes a
 * constant as a varint of getValue().
 */
package core.bord.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum SubscriberRole implements WireEnum {
    LEADER(1),
    ADMIN(2),
    MODERATOR(3),
    MEMBER(4);

    public static final ProtoAdapter<SubscriberRole> ADAPTER = ProtoAdapter.newEnumAdapter(SubscriberRole.class);

    private final int value;

    SubscriberRole(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }

    /**
     * Maps a wire number to its constant and returns null for anything outside 1 to 4, such as 0.
     */
    public static SubscriberRole fromValue(int value) {
        switch (value) {
            case 1: return LEADER;
            case 2: return ADMIN;
            case 3: return MODERATOR;
            case 4: return MEMBER;
            default: return null;
        }
    }
}
