/*
 * Declares a fieldless request message, so an instance is defined entirely by its unknown fields.
 * equals and hashCode compare them, and the adapter copies them out on encode and collects every
 * tag into them on decode. The Builder only accumulates those bytes, and build wraps them without
 * any checks.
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
 * Asks for the last sequence number of the inbox.
 */
public final class GetInboxLastSeq extends Message<GetInboxLastSeq, GetInboxLastSeq.Builder> {
  /**
   * Each constructor hands this adapter to Message, which uses it to serialise the instance.
   */
  public static final ProtoAdapter<GetInboxLastSeq> ADAPTER = new ProtoAdapter_GetInboxLastSeq();

  private static final long serialVersionUID = 0L;

  public GetInboxLastSeq() {
    this(ByteString.EMPTY);
  }

  public GetInboxLastSeq(ByteString unknownFields) {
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
    if (!(other instanceof GetInboxLastSeq)) return false;
    return unknownFields().equals(((GetInboxLastSeq) other).unknownFields());
  }

  /**
   * Unlike messages with declared fields, this is not cached in the inherited hashCode field; it
   * simply delegates to the unknown bytes.
   */
  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    return builder.append("GetInboxLastSeq{").append('}').toString();
  }

  private static final class ProtoAdapter_GetInboxLastSeq extends ProtoAdapter<GetInboxLastSeq> {
    ProtoAdapter_GetInboxLastSeq() {
      super(FieldEncoding.LENGTH_DELIMITED, GetInboxLastSeq.class);
    }

    @Override
    public final int encodedSize(GetInboxLastSeq value) {
      // Zero for a plain new GetInboxLastSeq(), since it has no unknown bytes. The size excludes
      // any outer length prefix added when the message is nested.
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetInboxLastSeq value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetInboxLastSeq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Every tag is unknown here. Each field is read with the raw adapter for its wire type and
      // appended to the builder in arrival order.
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
    public final GetInboxLastSeq redact(GetInboxLastSeq value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetInboxLastSeq, Builder> {
    public Builder() {
    }

    @Override
    public final GetInboxLastSeq build() {
      return new GetInboxLastSeq(super.buildUnknownFields());
    }
  }
}
