/*
 * Immutable protobuf message with one required fixed 64-bit field, IID, built through the nested
 * Builder and converted to and from bytes by ADAPTER. Decoding reads tags into a Builder, whose
 * build() rejects input lacking tag 1; encoding writes tag 1 and then any retained unknown fields.
 * Tags the reader does not recognise are kept as unknown fields, so a decode-then-encode pass
 * carries them through, and they also count in equals and hashCode.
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

public final class InboxMsgTerminateContact extends Message<InboxMsgTerminateContact, InboxMsgTerminateContact.Builder> {
  public static final ProtoAdapter<InboxMsgTerminateContact> ADAPTER = new ProtoAdapter_InboxMsgTerminateContact();

  private static final long serialVersionUID = 0L;

  /**
   * Default for IID; build() does not fall back to it, so a message without IID still fails.
   */
  public static final Long DEFAULT_IID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  public InboxMsgTerminateContact(Long IID) {
    this(IID, ByteString.EMPTY);
  }

  public InboxMsgTerminateContact(Long IID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.IID = IID;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final InboxMsgTerminateContact.Builder newBuilder() {
    InboxMsgTerminateContact.Builder builder = new InboxMsgTerminateContact.Builder();
    builder.IID = IID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgTerminateContact)) return false;
    InboxMsgTerminateContact o = (InboxMsgTerminateContact) other;
    return unknownFields().equals(o.unknownFields())
        && IID.equals(o.IID);
  }

  @Override
  public final int hashCode() {
    // hashCode is an inherited cache where 0 means not yet computed; for IID 5 the result is
    // unknownFields().hashCode() * 37 + 5, stored for later calls.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + IID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", IID=").append(IID);
    // Replacing the first two characters swaps the leading ", " for the class name, so IID 5
    // prints as InboxMsgTerminateContact{IID=5}.
    return builder.replace(0, 2, "InboxMsgTerminateContact{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<InboxMsgTerminateContact, InboxMsgTerminateContact.Builder> {
    public Long IID;

    public Builder() {
    }

    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    @Override
    public final InboxMsgTerminateContact build() {
      // A null IID, including one never seen on the wire during decode, throws an exception naming
      // the missing field.
      if (IID == null) {
        throw Internal.missingRequiredFields(IID, "IID");
      }
      return new InboxMsgTerminateContact(IID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_InboxMsgTerminateContact extends ProtoAdapter<InboxMsgTerminateContact> {
    ProtoAdapter_InboxMsgTerminateContact() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgTerminateContact.class);
    }

    @Override
    public final int encodedSize(InboxMsgTerminateContact value) {
      // Tag 1 as fixed64 takes one key byte plus eight value bytes, 9 bytes in all, before the
      // unknown-field bytes are added.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, InboxMsgTerminateContact value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final InboxMsgTerminateContact decode(ProtoReader reader) throws IOException {
      InboxMsgTerminateContact.Builder builder = new InboxMsgTerminateContact.Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; if tag 1 repeats, the builder keeps the
      // last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // endMessage must get the token from beginMessage to close this nested message before
      // build() checks required fields.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final InboxMsgTerminateContact redact(InboxMsgTerminateContact value) {
      InboxMsgTerminateContact.Builder builder = value.newBuilder();
      // Redaction only drops unknown fields; IID is kept as is.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
