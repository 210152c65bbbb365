/*
 * Wire protobuf message holding one required 64-bit IID, written under tag 1 as a fixed 8-byte
 * little-endian value. The nested Builder rejects a missing IID, and ADAPTER's decode goes through
 * that Builder, so decoded input without tag 1 is rejected too. Unknown-tag fields are kept in
 * unknownFields, written back after IID, and dropped by redact.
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

public final class InboxMsgDelContact extends Message<InboxMsgDelContact, InboxMsgDelContact.Builder> {
  /**
   * Single codec instance, given to Message by both constructors.
   */
  public static final ProtoAdapter<InboxMsgDelContact> ADAPTER = new ProtoAdapter_InboxMsgDelContact();

  public static final Long DEFAULT_IID = 0L;

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  public InboxMsgDelContact(Long IID) {
    this(IID, ByteString.EMPTY);
  }

  public InboxMsgDelContact(Long IID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.IID = IID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.IID = IID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgDelContact)) return false;
    InboxMsgDelContact o = (InboxMsgDelContact) other;
    // Both the IID value and the preserved unknown bytes must match; Long.equals compares values,
    // not object identity.
    return unknownFields().equals(o.unknownFields())
        && IID.equals(o.IID);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Unknown-field hash times 37 plus the Long's hash. It is cached in Message's field unless
      // the result is 0.
      result = result * 37 + IID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", IID=").append(IID);
    // Replaces the leading ", " so that IID=42 prints as "InboxMsgDelContact{IID=42}".
    return builder.replace(0, 2, "InboxMsgDelContact{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgDelContact extends ProtoAdapter<InboxMsgDelContact> {
    ProtoAdapter_InboxMsgDelContact() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgDelContact.class);
    }

    @Override
    public int encodedSize(InboxMsgDelContact value) {
      // FIXED64 always takes 8 value bytes regardless of magnitude, so IID=0 and
      // IID=Long.MAX_VALUE both give 1 key byte + 8 = 9 bytes, plus unknown fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgDelContact value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
      // Kept unknown fields follow IID as raw bytes.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgDelContact decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag() returns -1 at the end of the message. A repeated tag 1 keeps
      // only the last IID.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // An unknown tag is read by its peeked wire encoding and kept so that encode() writes
            // it out again.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if no IID was decoded, so a payload missing tag 1 never produces an instance.
      return builder.build();
    }

    @Override
    public InboxMsgDelContact redact(InboxMsgDelContact value) {
      Builder builder = value.newBuilder();
      // IID passes through redaction unchanged; only the unknown fields are cleared.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgDelContact, Builder> {
    public Long IID;

    public Builder() {
    }

    public Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    @Override
    public InboxMsgDelContact build() {
      // The required-field rule lives only here. The public constructors accept a null IID
      // unchecked.
      if (IID == null) {
        throw Internal.missingRequiredFields(IID, "IID");
      }
      return new InboxMsgDelContact(IID, super.buildUnknownFields());
    }
  }
}
