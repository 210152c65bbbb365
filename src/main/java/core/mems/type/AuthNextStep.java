/*
 * Enumerates what follows an authentication, tying each constant to the integer written on the
 * wire; only DONE, with value 1, exists.
 */
package core.mems.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * What has to happen after an authentication.
 */
public enum AuthNextStep implements WireEnum {
  DONE(1);

  public static final ProtoAdapter<AuthNextStep> ADAPTER = ProtoAdapter.newEnumAdapter(AuthNextStep.class);

  private final int value;

  private AuthNextStep(int value) {
    this.value = value;
  }

  @Override
  public final int getValue() {
    return value;
  }

  /**
   * Any number other than 1 maps to null instead of throwing.
   */
  public static AuthNextStep fromValue(int value) {
    switch (value) {
      case 1: return DONE;
      default: return null;
    }
  }
}
