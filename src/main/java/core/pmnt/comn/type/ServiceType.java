/*
 * Maps service kinds, bill and cash payments and mobile and internet charges, to fixed protobuf
 * enum numbers 1 through 4 for Wire's ADAPTER, and fromValue maps a read number back.
 */
package core.pmnt.comn.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ServiceType
  implements WireEnum
{
  PAYMENT_BILL(1),
  
  PAYMENT_CASH(2),
  
  CHARGE_MOBILE(3),
  
  CHARGE_INTERNET(4);
  
  public static final ProtoAdapter<ServiceType> ADAPTER = ProtoAdapter.newEnumAdapter(ServiceType.class);
  private final int value;
  
  private ServiceType(int value)
  {
    this.value = value;
  }
  
  public static ServiceType fromValue(int value)
  {
    switch (value)
    {
    case 1: 
      return PAYMENT_BILL;
    case 2: 
      return PAYMENT_CASH;
    case 3: 
      return CHARGE_MOBILE;
    case 4: 
      return CHARGE_INTERNET;
    }
    // Numbers outside 1 to 4 give null.
    return null;
  }
  
  @Override
  public final int getValue()
  {
    return value;
  }
}
