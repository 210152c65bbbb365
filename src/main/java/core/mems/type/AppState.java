/*
 * Protobuf enum with two wire values, FOREGROUND as 1 and BACKGROUND as 2, whose Wire adapter
 * converts between those numbers and the constants.
 */
package core.mems.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum AppState implements WireEnum {
    FOREGROUND(1),
    BACKGROUND(2);
    
    public static final ProtoAdapter<AppState> ADAPTER = ProtoAdapter.newEnumAdapter(AppState.class);
    private final int value;

    private AppState(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return this.value;
    }

    /**
     * Any number other than 1 or 2, including 0, yields null.
     */
    public static AppState fromValue(int value) {
        if (value == 1) {
            return FOREGROUND;
        }
        if (value != 2) {
            return null;
        }
        return BACKGROUND;
    }
}
