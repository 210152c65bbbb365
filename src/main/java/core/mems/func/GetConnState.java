/*
 * Carries one required int32 connection-type code in field 1 of a request message. Callers set it
 * on the Builder, whose build rejects a missing value. The nested adapter writes the code with its
 * tag, followed by any unknown fields. Decoding reads tag 1 into the Builder, stores other tags as
 * unknown fields, and then goes through the same build check.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

/**
 * Asks for the connection settings (address, port, retry count, ping interval) of a connection type.
 */
public final class GetConnState extends Message<GetConnState, GetConnState.Builder> {
  public static final ProtoAdapter<GetConnState> ADAPTER = new ProtoAdapter_GetConnState();

  private static final long serialVersionUID = 0L;

  /**
   * Neither the adapter nor the builder applies this constant. connType is set only from input, so
   * this is just the proto default a reader may fall back on.
   */
  public static final Integer DEFAULT_CONNTYPE = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer connType;

  public GetConnState(Integer connType) {
    this(connType, ByteString.EMPTY);
  }

  public GetConnState(Integer connType, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.connType = connType;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.connType = connType;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetConnState)) return false;
    GetConnState o = (GetConnState) other;
    // connType is dereferenced directly, relying on build never producing a message without it.
    return unknownFields().equals(o.unknownFields())
        && connType.equals(o.connType);
  }

  @Override
  public final int hashCode() {
    // The hashCode field inherited from Message caches the result. A value of 0 means not yet
    // computed, so a hash that really is 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + connType.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", connType=").append(connType);
    // Replaces the leading ", " with the class prefix, giving for example
    // "GetConnState{connType=2}".
    return builder.replace(0, 2, "GetConnState{").append('}').toString();
  }

  private static final class ProtoAdapter_GetConnState extends ProtoAdapter<GetConnState> {
    ProtoAdapter_GetConnState() {
      super(FieldEncoding.LENGTH_DELIMITED, GetConnState.class);
    }

    @Override
    public final int encodedSize(GetConnState value) {
      // For connType 3 this is one key byte plus one varint byte, so 2 plus the unknown bytes. A
      // negative int32 takes ten varint bytes.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.connType)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetConnState value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.connType);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetConnState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last one wins.
          case 1: builder.connType(ProtoAdapter.INT32.decode(reader)); break;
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
    public final GetConnState redact(GetConnState value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetConnState, Builder> {
    public Integer connType;

    public Builder() {
    }

    public final Builder connType(Integer connType) {
      this.connType = connType;
      return this;
    }

    @Override
    public final GetConnState build() {
      // Throws the exception Internal.missingRequiredFields builds. As a result, decoding input
      // that lacks tag 1 fails instead of returning a message with a null field.
      if (connType == null) {
        throw Internal.missingRequiredFields(connType, "connType");
      }
      return new GetConnState(connType, super.buildUnknownFields());
    }
  }
}
