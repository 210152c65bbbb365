/*
 * An empty Wire message with no declared fields. It encodes only the unknown fields it carries, so
 * a plain instance encodes to zero bytes. Decoding stores every tag it meets as an unknown field,
 * and equals and hashCode compare only those bytes.
 */
package core.voip.calg.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class GetSeqState extends Message<GetSeqState, GetSeqState.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<GetSeqState> ADAPTER = new ProtoAdapter_GetSeqState();

  public GetSeqState() {
    this(ByteString.EMPTY);
  }

  public GetSeqState(ByteString unknownFields) {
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
    return other instanceof GetSeqState
        && unknownFields().equals(((GetSeqState) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // The builder is empty and replace clamps its end index to the length, so the result is always
    // "GetSeqState{}".
    return builder.replace(0, 2, "GetSeqState{").append('}').toString();
  }

  private static final class ProtoAdapter_GetSeqState extends ProtoAdapter<GetSeqState> {
    ProtoAdapter_GetSeqState() {
      super(FieldEncoding.LENGTH_DELIMITED, GetSeqState.class);
    }

    @Override
    public final int encodedSize(GetSeqState value) {
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetSeqState value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetSeqState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // With no known tags, every field read goes through the default branch, which decodes it by
      // its wire type and keeps it for re-encoding.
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
    public final GetSeqState redact(GetSeqState value) {
      // Clearing the unknown fields leaves nothing, so the result equals new GetSeqState().
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetSeqState, Builder> {
    @Override
    public final GetSeqState build() {
      return new GetSeqState(super.buildUnknownFields());
    }
  }
}
