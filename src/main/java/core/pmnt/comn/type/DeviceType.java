/*
 * Maps device kinds to fixed protobuf enum numbers 1 through 4, so Wire's ADAPTER writes a
 * constant as its number and fromValue turns a read number back into a constant.
 */
package core.pmnt.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum DeviceType
  implements WireEnum
{
  ANDROID(1),
  
  IOS(2),
  
  WEB(3),
  
  UNKNOWN(4);
  
  public static final ProtoAdapter<DeviceType> ADAPTER = ProtoAdapter.newEnumAdapter(DeviceType.class);
  private final int value;
  
  private DeviceType(int value)
  {
    this.value = value;
  }
  
  public static DeviceType fromValue(int value)
  {
    switch (value)
    {
    case 1: 
      return ANDROID;
    case 2: 
      return IOS;
    case 3: 
      return WEB;
    case 4: 
      return UNKNOWN;
    }
    // Numbers outside 1 to 4 give null, not a constant.
    return null;
  }
  
  @Override
  public final int getValue()
  {
    return value;
  }
}
