/*
 * Enumerates sending and cancellation states, each bound to the fixed integer used for it on the
 * wire; ADAPTER converts between the constants and these numbers.
 */
package core.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum SendingStatus implements WireEnum {
    CANCELED_TEXTING(1),
    CANCELED_UPLOADING(2),
    TEXT_SENDING(3),
    PHOTO_SENDING(4),
    VIDEO_SENDING(5),
    FILE_SENDING(6),
    AUDIO_SENDING(7),
    CANCELED_AUDIO(8);

    public static final ProtoAdapter<SendingStatus> ADAPTER = ProtoAdapter.newEnumAdapter(SendingStatus.class);
    private final int value;

    SendingStatus(final int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant and returns null for any number outside 1 to 8, such
     * as 0 or 9, so callers must handle null.
     */
    public static SendingStatus fromValue(final int value) {
        switch (value) {
            case 1:
                return CANCELED_TEXTING;
            case 2:
                return CANCELED_UPLOADING;
            case 3:
                return TEXT_SENDING;
            case 4:
                return PHOTO_SENDING;
            case 5:
                return VIDEO_SENDING;
            case 6:
                return FILE_SENDING;
            case 7:
                return AUDIO_SENDING;
            case 8:
                return CANCELED_AUDIO;
            default:
                return null;
        }
    }
}
