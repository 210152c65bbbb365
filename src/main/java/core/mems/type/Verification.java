/*
 * A Wire protobuf message with one optional nested message at tag 1, a
 * Verification_NormalConfirmation. Instances are immutable: newBuilder() copies the field and the
 * unknown fields into a Builder, and build() makes a new instance from it.
 * ProtoAdapter_Verification converts to and from the wire form, keeping any unrecognized tags as
 * unknown fields, which encode writes back out after the known field.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Verification extends Message<Verification, Verification.Builder> {
  public static final ProtoAdapter<Verification> ADAPTER = new ProtoAdapter_Verification();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.mems.type.Verification_NormalConfirmation#ADAPTER"
  )
  public final Verification_NormalConfirmation normalConfirmation;

  public Verification(Verification_NormalConfirmation normalConfirmation) {
    // Starts with no unknown fields, so this instance encodes only tag 1, and only when it is set.
    this(normalConfirmation, ByteString.EMPTY);
  }

  public Verification(Verification_NormalConfirmation normalConfirmation, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.normalConfirmation = normalConfirmation;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.normalConfirmation = normalConfirmation;
    // Carrying the unknown fields over means a decode, edit and encode round trip does not drop
    // tags this class does not declare.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Verification)) return false;
    Verification o = (Verification) other;
    // Unknown fields count toward equality, so two messages with the same nested value but
    // different extra bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(normalConfirmation, o.normalConfirmation);
  }

  @Override
  public final int hashCode() {
    // The inherited hashCode field caches the result, and zero means not yet computed. A hash that
    // really comes out as zero is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (normalConfirmation != null ? normalConfirmation.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (normalConfirmation != null) builder.append(", normalConfirmation=").append(normalConfirmation);
    // Each part starts with ", ", and replace swaps those first two characters for the prefix.
    // With no parts, the empty builder simply becomes "Verification{}".
    return builder.replace(0, 2, "Verification{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Verification, Builder> {
    public Verification_NormalConfirmation normalConfirmation;

    public final Builder normalConfirmation(Verification_NormalConfirmation normalConfirmation) {
      this.normalConfirmation = normalConfirmation;
      return this;
    }

    @Override
    public final Verification build() {
      return new Verification(normalConfirmation, super.buildUnknownFields());
    }

  }

  private static final class ProtoAdapter_Verification extends ProtoAdapter<Verification> {
    ProtoAdapter_Verification() {
      super(FieldEncoding.LENGTH_DELIMITED, Verification.class);
    }

    @Override
    public final int encodedSize(Verification value) {
      // Must match the bytes encode writes. An empty nested message adds one tag byte and one zero
      // length byte, 2 in all, plus the unknown-field bytes.
      return (value.normalConfirmation != null ? Verification_NormalConfirmation.ADAPTER.encodedSizeWithTag(1, value.normalConfirmation) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Verification value) throws IOException {
      if (value.normalConfirmation != null) Verification_NormalConfirmation.ADAPTER.encodeWithTag(writer, 1, value.normalConfirmation);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Verification decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 replaces the earlier value rather than merging with it.
          case 1: builder.normalConfirmation(Verification_NormalConfirmation.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Any other tag is read raw under its own wire encoding and kept, rather than
            // rejected.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final Verification redact(Verification value) {
      Builder builder = value.newBuilder();
      // Redacts the nested message through its own adapter, then drops all unknown fields.
      if (builder.normalConfirmation != null) builder.normalConfirmation = Verification_NormalConfirmation.ADAPTER.redact(builder.normalConfirmation);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
