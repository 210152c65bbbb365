/*
 * Enumerates the two next-step values carried in VerifResult, each paired with the number written
 * on the wire.
 */
package core.mems.type;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * 接下来需要做什么
 */
public enum VerifNextStep implements WireEnum {
  DONE(1),

  SEND_VERIF_PASSWORD(2);

  public static final ProtoAdapter<VerifNextStep> ADAPTER = ProtoAdapter.newEnumAdapter(VerifNextStep.class);

  private final int value;

  private VerifNextStep(int value) {
    this.value = value;
  }

  @Override
  public final int getValue() {
    return value;
  }

  /**
   * Maps a wire number back to its constant and returns null for any number other than 1 or 2.
   */
  public static VerifNextStep fromValue(int value) {
    switch (value) {
      case 1: return DONE;
      case 2: return SEND_VERIF_PASSWORD;
      default: return null;
    }
  }
}
