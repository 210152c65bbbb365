/*
 * A Wire protobuf message that declares no fields of its own and carries every field it receives
 * as unknown-field bytes. Decoding collects each tag with its wire encoding into the builder,
 * build wraps the collected bytes, and encoding writes them back verbatim, so fields round-trip
 * unchanged. equals and hashCode depend on those bytes alone, and toString always prints Signal{}.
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
 * A call signal.
 */
public final class Signal extends Message<Signal, Signal.Builder> {
  public static final ProtoAdapter<Signal> ADAPTER = new ProtoAdapter_Signal();

  private static final long serialVersionUID = 0L;

  public Signal() {
    this(ByteString.EMPTY);
  }

  public Signal(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // Copying the unknown fields lets a builder rebuild an equal Signal or add fields on top of
    // them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Signal)) return false;
    // The raw bytes are compared, so two signals with the same fields in a different order are not
    // equal.
    return unknownFields().equals(((Signal) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    return builder.append("Signal{").append('}').toString();
  }

  private static final class ProtoAdapter_Signal extends ProtoAdapter<Signal> {
    ProtoAdapter_Signal() {
      super(FieldEncoding.LENGTH_DELIMITED, Signal.class);
    }

    @Override
    public final int encodedSize(Signal value) {
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Signal value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Signal decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed back to endMessage so that the reader can close
      // this message's bounds.
      long token = reader.beginMessage();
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
    public final Signal redact(Signal value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Signal, Builder> {
    public Builder() {
    }

    @Override
    public final Signal build() {
      return new Signal(super.buildUnknownFields());
    }
  }
}
