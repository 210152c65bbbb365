/*
 * Represents a message with one required string, stringyID, under protocol buffer tag 1, and
 * converts it to and from wire bytes through the shared ADAPTER. Decoding fills a Builder, keeps
 * unrecognised fields as raw bytes, and ends in build, which throws if tag 1 never arrived.
 * Encoding writes tag 1 and then the kept unknown bytes, so they survive a decode-encode round
 * trip. Instances are immutable; edits go through newBuilder and then build.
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

public final class InboxMsgDelSticker extends Message<InboxMsgDelSticker, InboxMsgDelSticker.Builder> {
  public static final ProtoAdapter<InboxMsgDelSticker> ADAPTER = new ProtoAdapter_InboxMsgDelSticker();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_STRINGYID = "";

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final String stringyID;

  public InboxMsgDelSticker(String stringyID) {
    this(stringyID, ByteString.EMPTY);
  }

  public InboxMsgDelSticker(String stringyID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.stringyID = stringyID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.stringyID = stringyID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgDelSticker)) return false;
    InboxMsgDelSticker o = (InboxMsgDelSticker) other;
    return unknownFields().equals(o.unknownFields())
        && stringyID.equals(o.stringyID);
  }

  @Override
  public int hashCode() {
    // hashCode is an inherited cache in which 0 means not yet computed, so a hash that really is 0
    // is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + stringyID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", stringyID=").append(stringyID);
    // Swaps the leading ", " for the class prefix and closes the brace, so stringyID "abc" prints
    // as InboxMsgDelSticker{stringyID=abc}.
    return builder.replace(0, 2, "InboxMsgDelSticker{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgDelSticker extends ProtoAdapter<InboxMsgDelSticker> {
    ProtoAdapter_InboxMsgDelSticker() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgDelSticker.class);
    }

    @Override
    public int encodedSize(InboxMsgDelSticker value) {
      // Must equal the byte count that encode writes, because an enclosing message writes this
      // length ahead of the body. A stringyID of "abc" takes 1 tag byte, 1 length byte and 3 bytes
      // of UTF-8, which is 5 plus the unknown bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.stringyID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgDelSticker value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stringyID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgDelSticker decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag gives -1 at the end of this message. A repeated tag 1 overwrites the earlier
      // value, so the last one wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.stringyID(ProtoAdapter.STRING.decode(reader)); break;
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
    public InboxMsgDelSticker redact(InboxMsgDelSticker value) {
      Builder builder = value.newBuilder();
      // A plain string has nothing to redact, so only the unknown fields are dropped.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgDelSticker, Builder> {
    public String stringyID;

    public Builder() {
    }

    public Builder stringyID(String stringyID) {
      this.stringyID = stringyID;
      return this;
    }

    @Override
    public InboxMsgDelSticker build() {
      // The constructors accept null, but build does not: a decode that never saw tag 1 fails
      // here.
      if (stringyID == null) {
        throw Internal.missingRequiredFields(stringyID, "stringyID");
      }
      return new InboxMsgDelSticker(stringyID, super.buildUnknownFields());
    }
  }
}
