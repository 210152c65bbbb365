/*
 * Immutable protobuf message holding one optional nested field, normalConfirmation, under tag 1.
 * Its Builder has no required fields, so build() runs no null check and an empty Verification is a
 * valid value. The nested adapter, exposed as ADAPTER, writes tag 1 only when the field is set and
 * keeps unrecognised tags as unknown fields when decoding. When redacting, it passes the nested
 * value to that value's adapter only when the field is present.
 */
package core.bord.type;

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
      adapter = "core.bord.type.Verification_NormalConfirmation#ADAPTER"
  )
  public final Verification_NormalConfirmation normalConfirmation;

  public Verification(Verification_NormalConfirmation normalConfirmation) {
    this(normalConfirmation, ByteString.EMPTY);
  }

  public Verification(Verification_NormalConfirmation normalConfirmation, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.normalConfirmation = normalConfirmation;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.normalConfirmation = normalConfirmation;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Verification)) return false;
    Verification o = (Verification) other;
    // normalConfirmation may be null, so it is compared through Internal.equals, and two messages
    // with the field unset and no unknown fields are equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(normalConfirmation, o.normalConfirmation);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null field adds 0 to the hash.
      result = result * 37 + (normalConfirmation != null ? normalConfirmation.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (normalConfirmation != null) builder.append(", normalConfirmation=").append(normalConfirmation);
    // With the field unset nothing was appended, so replace on the empty builder just inserts the
    // prefix and the result is "Verification{}".
    return builder.replace(0, 2, "Verification{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Verification, Builder> {
    public Verification_NormalConfirmation normalConfirmation;

    public Builder() {
    }

    public Builder normalConfirmation(Verification_NormalConfirmation normalConfirmation) {
      this.normalConfirmation = normalConfirmation;
      return this;
    }

    @Override
    public Verification build() {
      // No required fields, so the message is built without any null check.
      return new Verification(normalConfirmation, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Verification extends ProtoAdapter<Verification> {
    ProtoAdapter_Verification() {
      super(FieldEncoding.LENGTH_DELIMITED, Verification.class);
    }

    @Override
    public int encodedSize(Verification value) {
      // An absent field costs 0 bytes, so an empty Verification with no unknown fields encodes to
      // zero bytes.
      return (value.normalConfirmation != null ? Verification_NormalConfirmation.ADAPTER.encodedSizeWithTag(1, value.normalConfirmation) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Verification value) throws IOException {
      if (value.normalConfirmation != null) {
        Verification_NormalConfirmation.ADAPTER.encodeWithTag(writer, 1, value.normalConfirmation);
      }
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Verification decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // A repeated tag 1 overwrites the earlier value; any other tag falls to the default branch
      // and is kept as an unknown field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.normalConfirmation(Verification_NormalConfirmation.ADAPTER.decode(reader)); break;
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
    public Verification redact(Verification value) {
      Builder builder = value.newBuilder();
      // The nested value is redacted only when present, so a null field stays null in the copy.
      if (builder.normalConfirmation != null) builder.normalConfirmation = Verification_NormalConfirmation.ADAPTER.redact(builder.normalConfirmation);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
