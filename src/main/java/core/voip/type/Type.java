/*
 * A Wire enum of three call kinds, each with the protobuf number that the adapter uses to encode
 * and decode it.
 */
package core.voip.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Kind of call a signal belongs to.
 */
public enum Type implements WireEnum {
  APP_TO_APP(1),

  APP_TO_OUT(2),

  OUT_TO_APP(3);

  public static final ProtoAdapter<Type> ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);

  private final int value;

  private Type(int value) {
    this.value = value;
  }

  @Override
  public final int getValue() {
    return value;
  }

  public static Type fromValue(int value) {
    switch (value) {
      case 1: return APP_TO_APP;
      case 2: return APP_TO_OUT;
      case 3: return OUT_TO_APP;
      // Numbers outside 1 to 3 map to null rather than throwing.
      default: return null;
    }
  }
}
