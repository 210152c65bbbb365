/*
 * Lists three call directions, each with a wire number that Wire's enum adapter uses to write and
 * read the enum in protobuf.
 */
package core.voip.cals.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum CallType implements WireEnum {
  APP_TO_APP(1),
  
  APP_TO_OUT(2),
  
  OUT_TO_APP(3);
  
  public static final ProtoAdapter<CallType> ADAPTER = ProtoAdapter.newEnumAdapter(CallType.class);
  
  private final int value;
  
  CallType(int value) {
    this.value = value;
  }
  
  /**
   * Reverses getValue: 1, 2 and 3 map to their constants, and any other number returns null
   * instead of throwing.
   */
  public static CallType fromValue(int value) {
    if (value != 1) {
      if (value != 2) {
        if (value != 3)
          return null; 
        return OUT_TO_APP;
      } 
      return APP_TO_OUT;
    } 
    return APP_TO_APP;
  }
  
  @Override
  public final int getValue() {
    return this.value;
  }
}
