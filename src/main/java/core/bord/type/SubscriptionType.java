/*
 * Enum of the two subscription types with wire numbers 1 and 2; getValue gives the number for
 * encoding, and fromValue maps it back, returning null for anything else such as 0 or 3.
 */
package core.bord.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * 구독타입
 */
public enum SubscriptionType implements WireEnum {
  /**
   * 무료구독(follow)
   */
  FREE_TO_FOLLOW(1),

  /**
   * 초대기반(invitation based)
   */
  INVITATION_BASED(2);

  public static final ProtoAdapter<SubscriptionType> ADAPTER = ProtoAdapter.newEnumAdapter(SubscriptionType.class);

  private final int value;

  SubscriptionType(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static SubscriptionType fromValue(int value) {
    switch (value) {
      case 1: return FREE_TO_FOLLOW;
      case 2: return INVITATION_BASED;
      default: return null;
    }
  }

  @Override
  public final int getValue() {
    return value;
  }
}
