/*
 * Enum of two values, BACKWARD numbered 1 and FORWARD numbered 2, whose numbers ADAPTER uses on
 * the wire; fromValue maps a number back and returns null for any other.
 */
package core.bord.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * 쿼리방향
 */
public enum TLQuery implements WireEnum {
  BACKWARD(1),

  FORWARD(2);

  public static final ProtoAdapter<TLQuery> ADAPTER = ProtoAdapter.newEnumAdapter(TLQuery.class);

  private final int value;

  TLQuery(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static TLQuery fromValue(int value) {
    switch (value) {
      case 1: return BACKWARD;
      case 2: return FORWARD;
      default: return null;
    }
  }

  @Override
  public final int getValue() {
    return value;
  }
}
