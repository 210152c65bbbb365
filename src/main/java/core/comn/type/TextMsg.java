/*
 * Holds a single required text body as an immutable protobuf message built with Wire, and converts
 * it to and from the wire format through the nested adapter. Decoding reads tags into a Builder
 * and then calls build(), which rejects a message that has no body. Encoding writes tag 1 and then
 * any unknown fields kept from an earlier decode, so fields outside this schema survive a round
 * trip. Instances come from the Builder or the constructors, and newBuilder() copies one back into
 * a Builder.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class TextMsg extends Message<TextMsg, TextMsg.Builder> {
  public static final ProtoAdapter<TextMsg> ADAPTER = new ProtoAdapter_TextMsg();

  private static final long serialVersionUID = 0L;

  /**
   * Schema default for body. build() does not substitute it, so a builder with no body still fails
   * instead of yielding an empty string.
   */
  public static final String DEFAULT_BODY = "";

  /**
   * Tag 1 is required. build() refuses null, and equals and hashCode rely on body being non-null.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String body;

  public TextMsg(String body) {
    this(body, ByteString.EMPTY);
  }

  public TextMsg(String body, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.body = body;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.body = body;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TextMsg)) return false;
    TextMsg o = (TextMsg) other;
    return unknownFields().equals(o.unknownFields())
        && body.equals(o.body);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed. A result
    // that happens to be 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + body.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", body=").append(body);
    // The first two characters are the ", " from the append above, and they are replaced by the
    // class name. A body of hi gives TextMsg{body=hi}.
    return builder.replace(0, 2, "TextMsg{").append('}').toString();
  }

  private static final class ProtoAdapter_TextMsg extends ProtoAdapter<TextMsg> {
    ProtoAdapter_TextMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, TextMsg.class);
    }

    @Override
    public final int encodedSize(TextMsg value) {
      // A body of hi costs one tag byte, one length byte and two UTF-8 bytes, for 4 in total, plus
      // the raw size of any unknown fields.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.body)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, TextMsg value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.body);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final TextMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the message opened by beginMessage. A repeated tag 1
      // overwrites the earlier body, so the last value wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.body(ProtoAdapter.STRING.decode(reader)); break;
          }
          default: {
            // An unrecognised tag is read with the raw adapter for its wire type and stored, so
            // encode can write it back unchanged.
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
    public final TextMsg redact(TextMsg value) {
      // Only unknown fields are dropped here. The body is kept exactly as it was.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<TextMsg, Builder> {
    public String body;

    public final Builder body(String body) {
      this.body = body;
      return this;
    }

    @Override
    public final TextMsg build() {
      if (body == null) {
        throw Internal.missingRequiredFields(body, "body");
      }
      return new TextMsg(body, super.buildUnknownFields());
    }
  }
}
