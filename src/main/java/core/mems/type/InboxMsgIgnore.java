/*
 * Represents a message with one required 64-bit value, BID, stored under protocol buffer tag 1 as
 * fixed64, and converts it to and from wire bytes through ADAPTER. Decoding collects fields into a
 * Builder, keeps unknown tags as raw bytes, and finishes with build, which rejects a message
 * lacking tag 1. Encoding writes BID and then the kept unknown bytes unchanged.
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

public final class InboxMsgIgnore extends Message<InboxMsgIgnore, InboxMsgIgnore.Builder> {
  public static final ProtoAdapter<InboxMsgIgnore> ADAPTER = new ProtoAdapter_InboxMsgIgnore();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Long BID;

  public InboxMsgIgnore(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  public InboxMsgIgnore(Long BID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgIgnore)) return false;
    InboxMsgIgnore o = (InboxMsgIgnore) other;
    // BID is a boxed Long, so equals compares the numeric values; == would fail for two distinct
    // boxes of the same number.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The result is cached in the inherited hashCode field, where 0 counts as not yet computed.
      result = result * 37 + BID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    return builder.replace(0, 2, "InboxMsgIgnore{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgIgnore extends ProtoAdapter<InboxMsgIgnore> {
    ProtoAdapter_InboxMsgIgnore() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgIgnore.class);
    }

    @Override
    public int encodedSize(InboxMsgIgnore value) {
      // Fixed64 ignores magnitude. Tag 1 with this encoding takes one key byte and the value
      // always takes eight bytes, so the size is 9 plus the unknown bytes, whatever BID holds.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgIgnore value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgIgnore decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // FIXED64.decode reads exactly eight little-endian bytes. If tag 1 repeats, the setter
          // keeps only the last value.
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Unrecognised tags are decoded by their wire encoding alone and kept on the builder,
            // so that encode can write them back.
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
    public InboxMsgIgnore redact(InboxMsgIgnore value) {
      Builder builder = value.newBuilder();
      // BID is a plain number with nothing to redact, so redaction only drops the unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgIgnore, Builder> {
    public Long BID;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public InboxMsgIgnore build() {
      // Guards the required field: a null BID, whether set directly or left unset by decode, makes
      // build throw.
      if (BID == null) {
        throw Internal.missingRequiredFields(BID, "BID");
      }
      return new InboxMsgIgnore(BID, super.buildUnknownFields());
    }
  }
}
