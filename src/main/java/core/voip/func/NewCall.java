/*
 * Represents a message with no declared fields, so every tag that arrives is kept as an unknown
 * field. The adapter's decode, encode and size therefore work on those raw bytes alone. Two
 * instances are equal when their unknown fields match.
 */
package core.voip.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * Starts a call.
 */
public final class NewCall extends Message<NewCall, NewCall.Builder> {
  public static final ProtoAdapter<NewCall> ADAPTER = new ProtoAdapter_NewCall();

  private static final long serialVersionUID = 0L;

  public NewCall() {
    this(ByteString.EMPTY);
  }

  public NewCall(ByteString unknownFields) {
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
    if (other == this) return true;
    if (!(other instanceof NewCall)) return false;
    return unknownFields().equals(((NewCall) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    // Computed on every call instead of being cached in the inherited hashCode field.
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    return builder.append("NewCall{").append('}').toString();
  }

  private static final class ProtoAdapter_NewCall extends ProtoAdapter<NewCall> {
    ProtoAdapter_NewCall() {
      super(FieldEncoding.LENGTH_DELIMITED, NewCall.class);
    }

    @Override
    public final int encodedSize(NewCall value) {
      // With no known fields, the encoded size is just the length of the kept unknown bytes, so an
      // empty message encodes to 0 bytes.
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, NewCall value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final NewCall decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag falls to the default branch and is stored as unknown, so decoding and
          // re-encoding reproduces the fields that were read.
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
    public final NewCall redact(NewCall value) {
      Builder builder = value.newBuilder();
      // Dropping the unknown fields leaves an empty message equal to new NewCall().
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<NewCall, Builder> {
    public Builder() {
    }

    @Override
    public final NewCall build() {
      // The result holds only the unknown fields added to this builder.
      return new NewCall(super.buildUnknownFields());
    }
  }
}
