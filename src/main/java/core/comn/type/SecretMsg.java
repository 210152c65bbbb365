/*
 * Wire protobuf message that declares no fields of its own, so whatever fields arrive are kept
 * only as unknown-field bytes. decode stores every tag it reads as an unknown field, encode writes
 * those bytes back unchanged, and equals and hashCode depend on them alone, making two instances
 * equal exactly when their retained bytes match.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class SecretMsg extends Message<SecretMsg, SecretMsg.Builder> {
  public static final ProtoAdapter<SecretMsg> ADAPTER = new ProtoAdapter_SecretMsg();

  private static final long serialVersionUID = 0L;

  public SecretMsg() {
    this(ByteString.EMPTY);
  }

  public SecretMsg(ByteString unknownFields) {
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
    return other == this || (other instanceof SecretMsg
        && unknownFields().equals(((SecretMsg) other).unknownFields()));
  }

  @Override
  public final int hashCode() {
    // Unlike messages with declared fields, the hash is not cached; it is recomputed from the
    // unknown bytes on each call.
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // The builder is empty, so replace(0, 2, ...) clamps the end to 0 and just inserts the prefix,
    // giving SecretMsg{} whatever bytes are retained.
    return builder.replace(0, 2, "SecretMsg{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SecretMsg, Builder> {
    public Builder() {
    }

    @Override
    public final SecretMsg build() {
      return new SecretMsg(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SecretMsg extends ProtoAdapter<SecretMsg> {
    ProtoAdapter_SecretMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, SecretMsg.class);
    }

    @Override
    public final int encodedSize(SecretMsg value) {
      // Size is the raw byte count of the retained fields, exactly what encode writes.
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SecretMsg value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SecretMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        // Every tag, whatever its number, is decoded with the raw adapter for its wire encoding
        // and stored as an unknown field.
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
        builder.addUnknownField(tag, fieldEncoding, value);
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final SecretMsg redact(SecretMsg value) {
      // With no declared fields, clearing the unknown fields leaves an empty message that encodes
      // to zero bytes.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
