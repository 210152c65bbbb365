/*
 * Enum of push token kinds with wire numbers 1 to 3; fromValue returns null for any other number,
 * such as 0 or 4.
 */
package core.mems.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum PushTokenType implements WireEnum {
  APNS(1),
  FCM(2),
  PUSHKIT(3);

  public static final ProtoAdapter<PushTokenType> ADAPTER = ProtoAdapter.newEnumAdapter(PushTokenType.class);

  private final int value;

  PushTokenType(int value) {
    this.value = value;
  }

  @Override public final int getValue() {
    return value;
  }

  public static PushTokenType fromValue(int value) {
    switch (value) {
      case 1: return APNS;
      case 2: return FCM;
      case 3: return PUSHKIT;
      default: return null;
    }
  }
}
