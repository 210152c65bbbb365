/*
 * Enum of four TLGap values, TOP, DOWN, NONE and BOTH, numbered 1 to 4 on the wire; fromValue maps
 * a number back and returns null for anything outside 1 to 4.
 */
package core.bord.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum TLGap implements WireEnum {
  TOP(1),

  DOWN(2),

  NONE(3),

  BOTH(4);

  public static final ProtoAdapter<TLGap> ADAPTER = ProtoAdapter.newEnumAdapter(TLGap.class);

  private final int value;

  TLGap(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static TLGap fromValue(int value) {
    switch (value) {
      case 1: return TOP;
      case 2: return DOWN;
      case 3: return NONE;
      case 4: return BOTH;
      default: return null;
    }
  }

  @Override
  public final int getValue() {
    return value;
  }
}
