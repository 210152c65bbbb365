package core.voip.calg.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Kind of a logged call: between apps, or to or from outside.
 */
public enum Type implements WireEnum {
  INTERNAL(1),

  EXTERNAL(2);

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
      case 1: return INTERNAL;
      case 2: return EXTERNAL;
      default: return null;
    }
  }
}
