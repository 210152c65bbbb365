/*
 * Represents a request message with no declared fields; its content, equality and hash all come
 * from the unknown fields it carries. The nested adapter writes those bytes out unchanged. On
 * decode it stores every incoming tag as an unknown field in a Builder, whose build wraps them
 * without validation.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * Asks for the session state, whose TDT authorizes the HTTP services.
 */
public final class GetSessState extends Message<GetSessState, GetSessState.Builder> {
  /**
   * Passed to Message by every constructor for use in encoding.
   */
  public static final ProtoAdapter<GetSessState> ADAPTER = new ProtoAdapter_GetSessState();

  private static final long serialVersionUID = 0L;

  public GetSessState() {
    this(ByteString.EMPTY);
  }

  public GetSessState(ByteString unknownFields) {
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
    if (!(other instanceof GetSessState)) return false;
    return unknownFields().equals(((GetSessState) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Prints "GetSessState{}" in every case, leaving unknown fields out of the text.
    return builder.append("GetSessState{").append('}').toString();
  }

  private static final class ProtoAdapter_GetSessState extends ProtoAdapter<GetSessState> {
    ProtoAdapter_GetSessState() {
      super(FieldEncoding.LENGTH_DELIMITED, GetSessState.class);
    }

    @Override
    public final int encodedSize(GetSessState value) {
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetSessState value) throws IOException {
      // The unknown bytes are the whole body, so an instance built with the no-argument
      // constructor encodes to zero bytes.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetSessState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Stops when nextTag returns -1. No tag has a case, so each field is read by the raw adapter
      // for its wire type and kept for re-encoding.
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
    public final GetSessState redact(GetSessState value) {
      // Clearing the unknown fields leaves nothing, so the redacted copy always equals new
      // GetSessState().
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetSessState, Builder> {
    public Builder() {
    }

    @Override
    public final GetSessState build() {
      return new GetSessState(super.buildUnknownFields());
    }
  }
}
