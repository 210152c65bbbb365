/*
 * Wraps one required 64-bit value, BID, as an immutable protobuf message. Callers and the decoder
 * both go through Builder, whose build rejects a missing BID, and unrecognized tags found while
 * decoding are kept and written back after BID.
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

public final class Leave extends Message<Leave, Leave.Builder> {
  public static final ProtoAdapter<Leave> ADAPTER = new ProtoAdapter_Leave();

  private static final long serialVersionUID = 0L;

  /**
   * Not used by build; an unset BID makes build throw instead of defaulting to zero.
   */
  public static final Long DEFAULT_BID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  public Leave(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  /**
   * unknownFields carries tags the decoder did not recognize; the one-argument constructor uses
   * ByteString.EMPTY.
   */
  public Leave(Long BID, ByteString unknownFields) {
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
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Leave)) return false;
    Leave o = (Leave) other;
    // Two messages with the same BID but different retained unknown tags compare unequal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    // The hash is computed once and stored, with zero meaning not yet computed.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    // The leading ", " is replaced by the prefix, so BID=5 becomes Leave{BID=5}.
    return builder.replace(0, 2, "Leave{").append('}').toString();
  }

  private static final class ProtoAdapter_Leave extends ProtoAdapter<Leave> {
    ProtoAdapter_Leave() {
      super(FieldEncoding.LENGTH_DELIMITED, Leave.class);
    }

    @Override
    public final int encodedSize(Leave value) {
      // One key byte plus eight fixed bytes gives 9 bytes when no unknown fields are present.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Leave value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Leave decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage must be paired with the same token; the loop ends when nextTag
      // returns -1.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Tags other than 1 are read by their wire type and kept so they survive re-encoding.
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
    public final Leave redact(Leave value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are dropped; BID passes through unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Leave, Builder> {
    public Long BID;

    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public final Leave build() {
      // build throws and names the field when BID was never set, including when the input bytes
      // lacked tag 1.
      if (BID == null) {
        throw Internal.missingRequiredFields(BID, "BID");
      }
      return new Leave(BID, super.buildUnknownFields());
    }
  }
}
