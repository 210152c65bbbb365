/*
 * Lists the states a board can be in, each tied to a fixed wire number from 1 to 3 that getValue
 * returns and fromValue maps back. ADAPTER lets messages encode these values.
 */
package core.bord.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum BoardState implements WireEnum {
  OPEN(1),
  CLOSE(2),
  DESTROYED(3);

  public static final ProtoAdapter<BoardState> ADAPTER = ProtoAdapter.newEnumAdapter(BoardState.class);

  private final int value;

  BoardState(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static BoardState fromValue(int value) {
    switch (value) {
      case 1: return OPEN;
      case 2: return CLOSE;
      case 3: return DESTROYED;
      default: return null;
    }
  }

  @Override
  public final int getValue() {
    return value;
  }
}
