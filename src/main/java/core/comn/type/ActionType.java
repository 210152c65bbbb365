/*
 * Lists the action kinds carried in the type field of ActionMsg, each tied to a fixed wire number
 * from 1 to 12. getValue returns the number that the adapter writes, and fromValue maps a number
 * back to its constant.
 */
package core.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ActionType implements WireEnum {
  KICK(1),
  LEAVE(2),
  JOIN(3),
  REOPEN(4),
  CLOSE(5),
  GENERAL_CHANGE(6),
  INFO_CHANGE(7),
  RFU1(8),
  RFU2(9),
  RFU3(10),
  RFU4(11),
  RFU5(12);
  
  /**
   * Enum adapter built by Wire's reflection helper; ActionMsg catches its
   * EnumConstantNotFoundException for numbers outside this list.
   */
  public static final ProtoAdapter<ActionType> ADAPTER = ProtoAdapter.newEnumAdapter(ActionType.class);
  
  private final int value;
  
  ActionType(int value) {
    this.value = value;
  }
  
  @Override
  public final int getValue() {
    return value;
  }
  
  public static ActionType fromValue(int value) {
    switch (value) {
      case 1: return KICK;
      case 2: return LEAVE;
      case 3: return JOIN;
      case 4: return REOPEN;
      case 5: return CLOSE;
      case 6: return GENERAL_CHANGE;
      case 7: return INFO_CHANGE;
      case 8: return RFU1;
      case 9: return RFU2;
      case 10: return RFU3;
      case 11: return RFU4;
      case 12: return RFU5;
      // Any number outside 1 to 12, for example 0 or 13, returns null rather than throwing.
      default: return null;
    }
  }
}
