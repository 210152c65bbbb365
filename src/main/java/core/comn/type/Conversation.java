/*
 * Immutable protobuf message holding one required 64-bit value, CID, written at tag 1 in
 * fixed-width form. The nested Wire adapter turns it into bytes and back and carries any
 * unrecognised tags along as unknown fields. Decoding fills a Builder, whose build() throws if CID
 * is absent, and newBuilder() copies an instance back for editing.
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

/**
 * 会话
 */
public final class Conversation extends Message<Conversation, Conversation.Builder> {
  public static final ProtoAdapter<Conversation> ADAPTER = new ProtoAdapter_Conversation();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_CID = 0L;

  /**
   * 会话ID
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long CID;

  public Conversation(Long CID) {
    this(CID, ByteString.EMPTY);
  }

  public Conversation(Long CID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.CID = CID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.CID = CID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Conversation)) return false;
    Conversation o = (Conversation) other;
    // Two conversations are equal only when CID and the preserved unknown bytes both match, so the
    // same CID with different extra tags is not equal.
    return unknownFields().equals(o.unknownFields())
        && CID.equals(o.CID);
  }

  @Override
  public int hashCode() {
    // The base class's hashCode field caches the result, with 0 meaning not yet computed, so a
    // true hash of 0 is recomputed each time.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + CID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The leading separator is replaced by the prefix, so CID 7 prints as Conversation{CID=7}.
    builder.append(", CID=").append(CID);
    return builder.replace(0, 2, "Conversation{").append('}').toString();
  }

  private static final class ProtoAdapter_Conversation extends ProtoAdapter<Conversation> {
    ProtoAdapter_Conversation() {
      super(FieldEncoding.LENGTH_DELIMITED, Conversation.class);
    }

    @Override
    public int encodedSize(Conversation value) {
      // The fixed 8-byte payload plus a one-byte key for tag 1 makes 9 bytes, plus any unknown
      // fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Conversation value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Conversation decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 appears more than once, each read overwrites the last, so the final CID wins.
          case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public Conversation redact(Conversation value) {
      Builder builder = value.newBuilder();
      // Redaction keeps CID and removes only the unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Conversation, Builder> {
    public Long CID;

    public Builder() {
    }

    public Builder CID(Long CID) {
      this.CID = CID;
      return this;
    }

    @Override
    public Conversation build() {
      // A Conversation without CID is rejected here, whether it came from decode() or from a
      // caller using the Builder.
      if (CID == null) {
        throw Internal.missingRequiredFields(CID, "CID");
      }
      return new Conversation(CID, super.buildUnknownFields());
    }
  }
}
