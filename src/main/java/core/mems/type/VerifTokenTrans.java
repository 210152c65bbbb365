/*
 * Enumerates the three token transport choices used by VerifFlow, each paired with its wire
 * number.
 */
package core.mems.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * token传输方式
 */
public enum VerifTokenTrans implements WireEnum {
  SMS(1),

  CALL(2),

  APP(3);

  public static final ProtoAdapter<VerifTokenTrans> ADAPTER = ProtoAdapter.newEnumAdapter(VerifTokenTrans.class);

  private final int value;

  private VerifTokenTrans(int value) {
    this.value = value;
  }

  @Override
  public final int getValue() {
    return value;
  }

  /**
   * Returns null for any number outside 1 to 3, so callers must handle an unrecognized value.
   */
  public static VerifTokenTrans fromValue(int value) {
    switch (value) {
      case 1: return SMS;
      case 2: return CALL;
      case 3: return APP;
      default: return null;
    }
  }
}
