/*
 * Represents a protobuf message with no declared fields, so its only content is any unknown fields
 * it carries. The adapter stores every decoded tag in the builder's unknown fields and writes
 * those bytes back unchanged when encoding. Equality and hashing depend on those bytes alone, so
 * two instances without unknown fields are equal.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class Done extends Message<Done, Done.Builder> {
  public static final ProtoAdapter<Done> ADAPTER = new ProtoAdapter_Done();

  private static final long serialVersionUID = 0L;

  public Done() {
    this(ByteString.EMPTY);
  }

  public Done(ByteString unknownFields) {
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
    if (!(other instanceof Done)) return false;
    return unknownFields().equals(((Done) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    final StringBuilder builder = new StringBuilder();
    // On an empty builder, replace clamps its end index to the length of 0, so the result is
    // always "Done{}".
    return builder.replace(0, 2, "Done{").append('}').toString();
  }

  private static final class ProtoAdapter_Done extends ProtoAdapter<Done> {
    ProtoAdapter_Done() {
      super(FieldEncoding.LENGTH_DELIMITED, Done.class);
    }

    @Override
    public final int encodedSize(Done value) {
      // No fields are declared, so the size is only the retained unknown bytes; a Done without
      // unknown fields encodes to zero bytes.
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Done value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Done decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // No case matches a declared field, so each tag falls to the default branch and is kept
      // verbatim for re-encoding.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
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
    public final Done redact(Done value) {
      // Redaction strips the unknown fields, which for this type leaves an empty message.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Done, Builder> {
    @Override
    public final Done build() {
      return new Done(super.buildUnknownFields());
    }
  }
}
