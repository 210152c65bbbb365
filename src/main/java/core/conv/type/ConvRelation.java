/*
 * Lists three conversation relation kinds with fixed wire numbers 1 to 3, and maps between numbers
 * and constants for protobuf enum fields.
 */
package core.conv.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ConvRelation implements WireEnum {
  PNO(1),

  PID(2),

  GROUP(3);

  public static final ProtoAdapter<ConvRelation> ADAPTER = ProtoAdapter.newEnumAdapter(ConvRelation.class);

  private final int value;

  ConvRelation(int value) {
    this.value = value;
  }

  @Override
  public final int getValue() {
    return value;
  }

  /**
   * Returns null for any number outside 1 to 3.
   */
  public static ConvRelation fromValue(int value) {
    switch (value) {
      case 1: return PNO;
      case 2: return PID;
      case 3: return GROUP;
      default: return null;
    }
  }
}
