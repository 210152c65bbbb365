/*
 * A protobuf message with no declared fields, encoded and decoded through the Wire library.
 * Decoding stores every field it reads as an unknown field, and encoding writes those bytes back
 * unchanged, so a CallConfig passed through keeps whatever fields the sender put in it. Equality
 * and hashing compare only those bytes, while toString shows none of them and redaction drops them
 * all.
 */
package core.voip.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * Configuration carried by a call signal.
 */
public final class CallConfig extends Message<CallConfig, CallConfig.Builder> {
  /**
   * The one adapter that the constructors hand to Message; it does all encoding and decoding of
   * this type.
   */
  public static final ProtoAdapter<CallConfig> ADAPTER = new ProtoAdapter_CallConfig();

  private static final long serialVersionUID = 0L;

  public CallConfig() {
    this(ByteString.EMPTY);
  }

  public CallConfig(ByteString unknownFields) {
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
    if (!(other instanceof CallConfig)) return false;
    return unknownFields().equals(((CallConfig) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    return builder.append("CallConfig{").append('}').toString();
  }

  private static final class ProtoAdapter_CallConfig extends ProtoAdapter<CallConfig> {
    ProtoAdapter_CallConfig() {
      super(FieldEncoding.LENGTH_DELIMITED, CallConfig.class);
    }

    @Override
    public final int encodedSize(CallConfig value) {
      // The size is just the stored unknown-field bytes, which matches encode, since encode writes
      // them as they are.
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, CallConfig value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final CallConfig decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes are used up, which ends the loop. Every tag
      // falls to default because no field is declared.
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
    public final CallConfig redact(CallConfig value) {
      Builder builder = value.newBuilder();
      // Clearing the unknown fields leaves nothing, so a redacted CallConfig encodes to zero
      // bytes.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<CallConfig, Builder> {
    public Builder() {
    }

    @Override
    public final CallConfig build() {
      return new CallConfig(super.buildUnknownFields());
    }
  }
}
