/*
 * Immutable Wire protobuf message holding a required MutePolicy enum (tag 1) and an optional int32
 * muteSecs (tag 2). Instances come from the Builder, whose build() rejects a missing policy, or
 * from ADAPTER.decode, which fills a Builder from the wire and then calls build(). ADAPTER.encode
 * writes tag 1, then tag 2 only when present, then the unknown bytes kept from decoding, so
 * undeclared fields survive a decode-encode round trip.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class MuteState extends Message<MuteState, MuteState.Builder> {
  public static final ProtoAdapter<MuteState> ADAPTER = new ProtoAdapter_MuteState();

  private static final long serialVersionUID = 0L;

  /**
   * Schema defaults for reference only; neither the constructors nor decode substitute them, so a
   * message without tag 2 keeps muteSecs null rather than 0.
   */
  public static final MutePolicy DEFAULT_POLICY = MutePolicy.MUTE;

  public static final Integer DEFAULT_MUTESECS = 0;

  @WireField(
      adapter = "core.comn.type.MutePolicy#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final MutePolicy policy;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      tag = 2
  )
  public final Integer muteSecs;

  public MuteState(MutePolicy policy, Integer muteSecs) {
    this(policy, muteSecs, ByteString.EMPTY);
  }

  public MuteState(MutePolicy policy, Integer muteSecs, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.policy = policy;
    this.muteSecs = muteSecs;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.policy = policy;
    builder.muteSecs = muteSecs;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MuteState)) return false;
    MuteState o = (MuteState) other;
    // policy is required and compared with equals directly, while muteSecs goes through
    // Internal.equals so two nulls match; unknown bytes also take part, so equal known values with
    // different extra fields still differ.
    return unknownFields().equals(o.unknownFields())
        && policy.equals(o.policy)
        && Internal.equals(muteSecs, o.muteSecs);
  }

  @Override
  public final int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a hash
    // that really works out to 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + policy.hashCode();
      result = result * 37 + (muteSecs != null ? muteSecs.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", policy=").append(policy);
    if (muteSecs != null) builder.append(", muteSecs=").append(muteSecs);
    // Each part is appended with a leading ", " that replace(0, 2, ...) swaps for the prefix;
    // policy MUTE with muteSecs 30 gives MuteState{policy=MUTE, muteSecs=30}.
    return builder.replace(0, 2, "MuteState{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MuteState, Builder> {
    public MutePolicy policy;

    public Integer muteSecs;

    public Builder() {
    }

    public final Builder policy(MutePolicy policy) {
      this.policy = policy;
      return this;
    }

    public final Builder muteSecs(Integer muteSecs) {
      this.muteSecs = muteSecs;
      return this;
    }

    @Override
    public final MuteState build() {
      // The exception built by Internal.missingRequiredFields is thrown when policy was never set,
      // which is also the outcome when decode found no usable tag 1.
      if (policy == null) {
        throw Internal.missingRequiredFields(policy, "policy");
      }
      return new MuteState(policy, muteSecs, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MuteState extends ProtoAdapter<MuteState> {
    ProtoAdapter_MuteState() {
      super(FieldEncoding.LENGTH_DELIMITED, MuteState.class);
    }

    @Override
    public final int encodedSize(MuteState value) {
      return MutePolicy.ADAPTER.encodedSizeWithTag(1, value.policy)
          + (value.muteSecs != null ? INT32.encodedSizeWithTag(2, value.muteSecs) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MuteState value) throws IOException {
      MutePolicy.ADAPTER.encodeWithTag(writer, 1, value.policy);
      if (value.muteSecs != null) INT32.encodeWithTag(writer, 2, value.muteSecs);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MuteState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // An enum number MutePolicy does not know raises EnumConstantNotFoundException; the
              // raw value is kept as an unknown varint under tag 1 so encode re-emits it, but
              // policy stays unset and build() fails unless another tag 1 entry supplies a known
              // value.
              builder.policy(MutePolicy.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.muteSecs(INT32.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final MuteState redact(MuteState value) {
      // Only unknown fields are dropped; policy and muteSecs are kept unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
