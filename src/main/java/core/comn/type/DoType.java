/*
 * Wire enum with two constants whose wire numbers are 1 and 2. fromValue maps a number back to its
 * constant and returns null for any other number, such as 0.
 */
package core.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum DoType implements WireEnum {
  CMD(1),

  /**
   * 查询操作
   */
  QRY(2);

  public static final ProtoAdapter<DoType> ADAPTER = ProtoAdapter.newEnumAdapter(DoType.class);

  private final int value;

  private DoType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  public static DoType fromValue(int value) {
    switch (value) {
      case 1: return CMD;
      case 2: return QRY;
      default: return null;
    }
  }
}
