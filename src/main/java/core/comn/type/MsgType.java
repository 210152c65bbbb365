/*
 * Lists message kinds with the integer codes they carry on the protobuf wire, from UNKNOWN at 0 up
 * to 15.
 */
package core.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/*
Message Type
 */
public enum MsgType implements WireEnum {
    UNKNOWN(0),
    TEXT(1),
    PHOTO(2),
    VIDEO(3),
    AUDIO(4),
    MAP(5),
    STICKER(6),
    FILE(7),
    GROUPTALKING(8),
    ACTION(9),
    SECRET(10),
    RFU1(11),
    RFU2(12),
    RFU3(13),
    RFU4(14),
    RFU5(15);

    /**
     * Wire adapter that encodes each constant as its integer value.
     */
    public static final ProtoAdapter<MsgType> ADAPTER = ProtoAdapter.newEnumAdapter(MsgType.class);
    private final int value;

    MsgType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Maps a wire integer back to a constant by exact match. Any value outside 0 to 15, for
     * example 16 or -1, returns null rather than UNKNOWN, so callers must check for null.
     */
    public static MsgType fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return TEXT;
            case 2:
                return PHOTO;
            case 3:
                return VIDEO;
            case 4:
                return AUDIO;
            case 5:
                return MAP;
            case 6:
                return STICKER;
            case 7:
                return FILE;
            case 8:
                return GROUPTALKING;
            case 9:
                return ACTION;
            case 10:
                return SECRET;
            case 11:
                return RFU1;
            case 12:
                return RFU2;
            case 13:
                return RFU3;
            case 14:
                return RFU4;
            case 15:
                return RFU5;
        }

        return null;
    }
}
