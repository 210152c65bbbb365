/*
 * Lists the report categories as a Wire enum, with each constant carrying the integer written on
 * the wire. ADAPTER encodes through getValue, and fromValue maps an integer back to its constant.
 */
package core.misc.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * @description: 스팸 유형
 */
public enum SpamType implements WireEnum {
    /**
     * 스팸
     */
    SPAM(1),

    /**
     * 자살/자해
     */
    SELF_HARM(2),

    /**
     * 저작권
     */
    COPY_RIGHT(3),

    /**
     * 폭력성
     */
    VIOLENCE(4),

    /**
     * 음란성
     */
    ADULT_CONTENT(5),

    /**
     * 기타
     */
    OTHER(6);

    public static final ProtoAdapter<SpamType> ADAPTER = ProtoAdapter.newEnumAdapter(SpamType.class);

    private final int value;

    SpamType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static SpamType fromValue(int value) {
        // Numbers outside 1 to 6, including 0 and negatives, give null rather than an exception,
        // so callers must check the result.
        switch (value) {
            case 1: return SPAM;
            case 2: return SELF_HARM;
            case 3: return COPY_RIGHT;
            case 4: return VIOLENCE;
            case 5: return ADULT_CONTENT;
            case 6: return OTHER;
            default: return null;
        }
    }
}
