/*
 * Wire protobuf message with no declared fields, so an instance carries only the raw unknown
 * fields it was decoded with or given. Its adapter writes those bytes as they are and reads every
 * tag into the unknown-field store. As a result a default instance encodes to zero bytes and any
 * message body round-trips unchanged.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class ClientHeartbeat extends Message<ClientHeartbeat, ClientHeartbeat.Builder> {
  public static final ProtoAdapter<ClientHeartbeat> ADAPTER = new ProtoAdapter_ClientHeartbeat();

  private static final long serialVersionUID = 0L;

  public ClientHeartbeat() {
    this(ByteString.EMPTY);
  }

  public ClientHeartbeat(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    // With no fields, two heartbeats are equal exactly when their unknown-field bytes match, so
    // any two default instances are equal.
    return other instanceof ClientHeartbeat
        && unknownFields().equals(((ClientHeartbeat) other).unknownFields());
  }

  @Override
  public int hashCode() {
    // The hash is not cached here as it is in the other messages; it is just the unknown-field
    // hash.
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The builder is empty, so replace(0, 2, ...) is clamped to the empty range and the result is
    // always ClientHeartbeat{}.
    return builder.replace(0, 2, "ClientHeartbeat{").append('}').toString();
  }

  private static final class ProtoAdapter_ClientHeartbeat extends ProtoAdapter<ClientHeartbeat> {
    ProtoAdapter_ClientHeartbeat() {
      super(FieldEncoding.LENGTH_DELIMITED, ClientHeartbeat.class);
    }

    @Override
    public int encodedSize(ClientHeartbeat value) {
      // The size is just the preserved bytes, so a default heartbeat has an encoded size of 0.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ClientHeartbeat value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ClientHeartbeat decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag is unknown here, so each one is read with its wire type's raw adapter and
          // kept.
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
    public ClientHeartbeat redact(ClientHeartbeat value) {
      Builder builder = value.newBuilder();
      // Clearing the unknown fields leaves nothing, so redaction always yields an empty heartbeat.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ClientHeartbeat, Builder> {
    public Builder() {
    }

    @Override
    public ClientHeartbeat build() {
      // There are no required fields, so build() never throws.
      return new ClientHeartbeat(super.buildUnknownFields());
    }
  }
}
