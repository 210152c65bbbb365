/*
 * Wire enum of three verbs numbered 1 to 3. getValue supplies the number written on the wire, and
 * fromValue maps it back, returning null for anything else, such as 0 or 4.
 */
package core.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum DoVerb implements WireEnum {
  SET(1),

  GET(2),

  DEL(3);

  public static final ProtoAdapter<DoVerb> ADAPTER = ProtoAdapter.newEnumAdapter(DoVerb.class);

  private final int value;

  private DoVerb(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  public static DoVerb fromValue(int value) {
    switch (value) {
      case 1: return SET;
      case 2: return GET;
      case 3: return DEL;
      default: return null;
    }
  }
}
