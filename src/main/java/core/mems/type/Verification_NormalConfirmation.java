/*
 * A Wire protobuf message that declares no fields, so every tag it reads is kept as an unknown
 * field and written back out byte for byte. Its builder, adapter, equality, hashing and redaction
 * all work only on those unknown-field bytes. A default instance holds none and encodes to zero
 * bytes, so inside another message only its tag and a zero length appear.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class Verification_NormalConfirmation extends Message<Verification_NormalConfirmation, Verification_NormalConfirmation.Builder> {
  public static final ProtoAdapter<Verification_NormalConfirmation> ADAPTER = new ProtoAdapter_Verification_NormalConfirmation();

  private static final long serialVersionUID = 0L;

  public Verification_NormalConfirmation() {
    this(ByteString.EMPTY);
  }

  public Verification_NormalConfirmation(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    // Equality rests on the unknown fields alone, so any two instances without extra bytes are
    // equal.
    return other instanceof Verification_NormalConfirmation
        && unknownFields().equals(((Verification_NormalConfirmation) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    // Recomputed on each call from the unknown-field bytes, with no caching.
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    // The builder is empty, so replace simply inserts the prefix at position zero. The result is
    // always "Verification_NormalConfirmation{}".
    return new StringBuilder().replace(0, 2, "Verification_NormalConfirmation{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Verification_NormalConfirmation, Builder> {
    @Override
    public final Verification_NormalConfirmation build() {
      return new Verification_NormalConfirmation(super.buildUnknownFields());
    }

  }

  private static final class ProtoAdapter_Verification_NormalConfirmation extends ProtoAdapter<Verification_NormalConfirmation> {
    ProtoAdapter_Verification_NormalConfirmation() {
      super(FieldEncoding.LENGTH_DELIMITED, Verification_NormalConfirmation.class);
    }

    @Override
    public final int encodedSize(Verification_NormalConfirmation value) {
      // The size is just the unknown-field bytes, zero for a default instance. Any enclosing
      // message adds the tag and the length prefix itself.
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Verification_NormalConfirmation value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Verification_NormalConfirmation decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The switch has only a default branch, so every tag is stored raw under its own wire
      // encoding.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final Verification_NormalConfirmation redact(Verification_NormalConfirmation value) {
      Builder builder = value.newBuilder();
      // Once the unknown fields are cleared nothing is left, so redaction always returns an empty
      // instance.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
