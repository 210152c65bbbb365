/*
 * Wire protobuf message carrying one required AppState enum value at tag 1, plus unknown fields. A
 * Builder collects the value, and build rejects a null state. newBuilder copies the current state
 * and unknown fields back into a Builder. The nested adapter encodes the enum followed by the raw
 * unknown bytes. It decodes by tag, keeping both unrecognized tags and unrecognized enum numbers
 * as unknown fields.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.mems.type.AppState;

import java.io.IOException;

/**
 * Set the app's state.
 */
public final class SetAppState extends Message<SetAppState, SetAppState.Builder> {
  public static final ProtoAdapter<SetAppState> ADAPTER = new ProtoAdapter_SetAppState();

  private static final long serialVersionUID = 0L;

  /**
   * Exposed as a constant only: build throws on a missing state instead of falling back to this
   * value.
   */
  public static final AppState DEFAULT_STATE = AppState.FOREGROUND;

  /**
   * The state to set.
   */
  @WireField(
      tag = 1,
      adapter = "core.mems.type.AppState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final AppState state;

  public SetAppState(AppState state) {
    this(state, ByteString.EMPTY);
  }

  public SetAppState(AppState state, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.state = state;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.state = state;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetAppState)) return false;
    SetAppState o = (SetAppState) other;
    return unknownFields().equals(o.unknownFields())
        && state.equals(o.state);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited field, where zero means not yet computed, so a true hash
    // of zero is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + state.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // The leading ", " is replaced by the class prefix; with FOREGROUND the result is
    // SetAppState{state=FOREGROUND}.
    return builder.append(", state=").append(state).replace(0, 2, "SetAppState{").append('}').toString();
  }

  private static final class ProtoAdapter_SetAppState extends ProtoAdapter<SetAppState> {
    ProtoAdapter_SetAppState() {
      super(FieldEncoding.LENGTH_DELIMITED, SetAppState.class);
    }

    @Override
    public final int encodedSize(SetAppState value) {
      // Must agree with encode: the tagged enum size plus the raw unknown byte count.
      return AppState.ADAPTER.encodedSizeWithTag(1, value.state)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SetAppState value) throws IOException {
      AppState.ADAPTER.encodeWithTag(writer, 1, value.state);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SetAppState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.state(AppState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number with no AppState constant is kept as a VARINT unknown field so it
              // re-encodes unchanged, but state stays unset; unless another tag 1 in the input
              // carries a known value, build then throws.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Any other tag is read with the raw adapter for its wire type and preserved as an
            // unknown field.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when no known state was decoded, because build enforces the required field.
      return builder.build();
    }

    @Override
    public final SetAppState redact(SetAppState value) {
      // Redaction keeps the state and only clears unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetAppState, Builder> {
    public AppState state;

    public Builder() {
    }

    /**
     * The state to set.
     */
    public final Builder state(AppState state) {
      this.state = state;
      return this;
    }

    @Override
    public final SetAppState build() {
      // A null state throws with the field name, so every built message has a state.
      if (state == null) {
        throw Internal.missingRequiredFields(state, "state");
      }
      return new SetAppState(state, super.buildUnknownFields());
    }
  }
}
