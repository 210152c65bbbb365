/*
 * Lists five board kinds, GROUP, CHANNEL and RFU1 to RFU3, each tied to a wire number from 1 to 5
 * that getValue returns and fromValue maps back, giving null for any other number. ADAPTER lets
 * messages encode them.
 */
package core.bord.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum BoardType implements WireEnum {
  GROUP(1),
  CHANNEL(2),
  RFU1(3),
  RFU2(4),
  RFU3(5);

  public static final ProtoAdapter<BoardType> ADAPTER = ProtoAdapter.newEnumAdapter(BoardType.class);

  private final int value;

  BoardType(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static BoardType fromValue(int value) {
    switch (value) {
      case 1: return GROUP;
      case 2: return CHANNEL;
      case 3: return RFU1;
      case 4: return RFU2;
      case 5: return RFU3;
      default: return null;
    }
  }

  @Override
  public final int getValue() {
    return value;
  }
}
