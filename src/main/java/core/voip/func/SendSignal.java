/*
 * Declares no fields of its own. Its adapter treats every incoming tag as unknown, keeps it and
 * writes it back verbatim, so size, equality and hashing depend only on those raw bytes.
 * newBuilder() copies the bytes into a Builder, from which build() makes a new instance.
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
 * Sends a call signal.
 */
public final class SendSignal extends Message<SendSignal, SendSignal.Builder> {
  public static final ProtoAdapter<SendSignal> ADAPTER = new ProtoAdapter_SendSignal();

  private static final long serialVersionUID = 0L;

  public SendSignal() {
    this(ByteString.EMPTY);
  }

  public SendSignal(ByteString unknownFields) {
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
    if (!(other instanceof SendSignal)) return false;
    // Only the unknown bytes are compared, since there is nothing else to compare.
    return unknownFields().equals(((SendSignal) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    // Not cached: each call hashes the unknown bytes again.
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Always "SendSignal{}", since there are no fields to list.
    return builder.append("SendSignal{").append('}').toString();
  }

  private static final class ProtoAdapter_SendSignal extends ProtoAdapter<SendSignal> {
    ProtoAdapter_SendSignal() {
      super(FieldEncoding.LENGTH_DELIMITED, SendSignal.class);
    }

    @Override
    public final int encodedSize(SendSignal value) {
      // Size equals the kept unknown bytes; for example, 4 unknown bytes give a size of 4.
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SendSignal value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SendSignal decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop stops when nextTag returns -1. Each tag before that is read with the raw adapter
      // for its wire encoding and stored.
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
    public final SendSignal redact(SendSignal value) {
      Builder builder = value.newBuilder();
      // Redacting removes everything, leaving a message equal to new SendSignal().
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SendSignal, Builder> {
    public Builder() {
    }

    @Override
    public final SendSignal build() {
      return new SendSignal(super.buildUnknownFields());
    }
  }
}
