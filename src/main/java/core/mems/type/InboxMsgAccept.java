/*
 * Wire protobuf message holding one required 64-bit BID, written under tag 1 as a fixed 8-byte
 * value. Instances come from the constructors or the nested Builder, and Builder.build() refuses a
 * missing BID. ADAPTER sizes, writes and reads the bytes, and keeps any fields with unrecognised
 * tags in unknownFields so that a decode followed by an encode carries them through unchanged.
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

public final class InboxMsgAccept extends Message<InboxMsgAccept, InboxMsgAccept.Builder> {
  /**
   * Single codec instance passed to Message by every constructor, so serialising an instance goes
   * through ProtoAdapter_InboxMsgAccept below.
   */
  public static final ProtoAdapter<InboxMsgAccept> ADAPTER = new ProtoAdapter_InboxMsgAccept();

  public static final Long DEFAULT_BID = 0L;

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  public InboxMsgAccept(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  public InboxMsgAccept(Long BID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgAccept)) return false;
    InboxMsgAccept o = (InboxMsgAccept) other;
    // Preserved unknown fields take part in equality, so two messages with the same BID but
    // different extra bytes are unequal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID);
  }

  @Override
  public int hashCode() {
    // The hash is cached in Message's hashCode field, where 0 means not yet computed, so a message
    // whose hash really is 0 recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    // Each field is appended with a leading ", " and the first two characters are then
    // overwritten, so BID=5 prints as "InboxMsgAccept{BID=5}".
    return builder.replace(0, 2, "InboxMsgAccept{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgAccept extends ProtoAdapter<InboxMsgAccept> {
    ProtoAdapter_InboxMsgAccept() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgAccept.class);
    }

    @Override
    public int encodedSize(InboxMsgAccept value) {
      // Key plus payload: tag 1 with the fixed64 wire type needs a 1-byte key and exactly 8 value
      // bytes, giving 9 bytes, plus the raw length of any kept unknown fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgAccept value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgAccept decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag() returns -1 once this message's bytes are used up. A repeated tag 1 overwrites
      // BID, so the last value wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Unrecognised tags are read with a raw adapter for their wire encoding and stored, so
            // encode() writes them out again after BID.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build() throws if tag 1 never appeared, so input lacking BID fails to decode instead of
      // yielding a null field.
      return builder.build();
    }

    @Override
    public InboxMsgAccept redact(InboxMsgAccept value) {
      Builder builder = value.newBuilder();
      // Only the preserved unknown fields are dropped; BID is copied over as it is.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgAccept, Builder> {
    public Long BID;

    public Builder() {
    }

    /**
     * Returns this so that calls can chain. A null is accepted here and rejected only when build()
     * runs.
     */
    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public InboxMsgAccept build() {
      if (BID == null) {
        throw Internal.missingRequiredFields(BID, "BID");
      }
      return new InboxMsgAccept(BID, super.buildUnknownFields());
    }
  }
}
