/*
 * Immutable protobuf message holding one required BID, encoded as fixed 64-bit under tag 1.
 * Builder.build() rejects a missing BID, and ADAPTER.decode finishes through build, so a decoded
 * message without tag 1 fails instead of holding null. Encoding writes BID and then any unknown
 * fields kept from decoding, so a decode followed by an encode preserves fields this class does
 * not know.
 */
package core.bord.func;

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
 * Get GroupLink
 */
public final class GetGroupLink extends Message<GetGroupLink, GetGroupLink.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * Shared codec for this type; the constructors pass it to the Message base, which serializes
   * instances through it.
   */
  public static final ProtoAdapter<GetGroupLink> ADAPTER = new ProtoAdapter_GetGroupLink();

  public static final Long DEFAULT_BID = 0L;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Long BID;

  public GetGroupLink(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  /**
   * Stores BID with no null check; it must be non-null because equals, hashCode and encoding use
   * it directly.
   */
  public GetGroupLink(Long BID, ByteString unknownFields) {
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
    if (!(other instanceof GetGroupLink)) return false;
    GetGroupLink o = (GetGroupLink) other;
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Cached after the first call in the inherited hashCode field, where 0 means not yet
      // computed.
      result = result * 37 + BID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // BID is always present, so the output is GetGroupLink{BID=n}: the leading ", " is replaced by
    // the type name.
    builder.append(", BID=").append(BID);
    return builder.replace(0, 2, "GetGroupLink{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GetGroupLink, Builder> {
    public Long BID;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public GetGroupLink build() {
      // A null BID fails the build with the exception that names the missing field.
      if (BID == null) {
        throw Internal.missingRequiredFields(BID, "BID");
      }
      return new GetGroupLink(BID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GetGroupLink extends ProtoAdapter<GetGroupLink> {
    ProtoAdapter_GetGroupLink() {
      super(FieldEncoding.LENGTH_DELIMITED, GetGroupLink.class);
    }

    @Override
    public int encodedSize(GetGroupLink value) {
      // Always 9 bytes plus unknown fields: one tag byte and eight fixed bytes for BID, whatever
      // its value.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetGroupLink value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetGroupLink decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads until nextTag returns -1; a repeated tag 1 keeps the last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Any other tag is decoded raw by wire type and kept as an unknown field so encode
            // writes it back.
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
    public GetGroupLink redact(GetGroupLink value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are removed; BID is kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
