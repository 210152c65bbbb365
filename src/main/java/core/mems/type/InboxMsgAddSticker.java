/*
 * Wire protobuf message carrying one required string, stringyID, written under tag 1 as
 * length-delimited UTF-8. The nested Builder rejects a null stringyID, and ADAPTER decodes into
 * that Builder, so both construction paths meet the same check. Fields with unknown tags are kept
 * in unknownFields and written back out after stringyID when encoding, and redaction clears them
 * while keeping stringyID.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class InboxMsgAddSticker extends Message<InboxMsgAddSticker, InboxMsgAddSticker.Builder> {
  /**
   * Single codec instance passed to Message by both constructors.
   */
  public static final ProtoAdapter<InboxMsgAddSticker> ADAPTER = new ProtoAdapter_InboxMsgAddSticker();

  public static final String DEFAULT_STRINGYID = "";

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String stringyID;

  /**
   * Shortcut for a message with no extra fields, the same as passing ByteString.EMPTY.
   */
  public InboxMsgAddSticker(String stringyID) {
    this(stringyID, ByteString.EMPTY);
  }

  public InboxMsgAddSticker(String stringyID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.stringyID = stringyID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.stringyID = stringyID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgAddSticker)) return false;
    InboxMsgAddSticker o = (InboxMsgAddSticker) other;
    // String comparison is exact and case-sensitive, and the unknown fields must match byte for
    // byte as well.
    return unknownFields().equals(o.unknownFields())
        && stringyID.equals(o.stringyID);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Combines the unknown-field hash and the string's hash with factor 37. The value is stored
      // for reuse unless it is 0.
      result = result * 37 + stringyID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", stringyID=").append(stringyID);
    // Yields, for example, "InboxMsgAddSticker{stringyID=abc}". The value is neither quoted nor
    // escaped.
    return builder.replace(0, 2, "InboxMsgAddSticker{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgAddSticker extends ProtoAdapter<InboxMsgAddSticker> {
    ProtoAdapter_InboxMsgAddSticker() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgAddSticker.class);
    }

    @Override
    public int encodedSize(InboxMsgAddSticker value) {
      // STRING size is key + varint length + UTF-8 byte count. For example, "abc" gives 1 + 1 + 3
      // = 5 bytes, and a non-ASCII character takes 2 to 4 bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.stringyID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgAddSticker value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stringyID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgAddSticker decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag() reports -1 at the end of this message. A repeated tag 1
      // overwrites the earlier string.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // STRING.decode reads the length-prefixed bytes as UTF-8. An empty string is a real
          // value and passes the required check, since only null is rejected.
          case 1: builder.stringyID(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unknown tags are decoded raw by their wire encoding and kept so that they survive
            // re-encoding.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public InboxMsgAddSticker redact(InboxMsgAddSticker value) {
      Builder builder = value.newBuilder();
      // The sticker id is kept unchanged; only the preserved unknown fields are removed.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgAddSticker, Builder> {
    public String stringyID;

    public Builder() {
    }

    /**
     * Passing null clears the field, which makes a later build() throw.
     */
    public Builder stringyID(String stringyID) {
      this.stringyID = stringyID;
      return this;
    }

    @Override
    public InboxMsgAddSticker build() {
      if (stringyID == null) {
        throw Internal.missingRequiredFields(stringyID, "stringyID");
      }
      return new InboxMsgAddSticker(stringyID, super.buildUnknownFields());
    }
  }
}
