/*
 * Defines an immutable protobuf message with a single required 64-bit BID, its Wire adapter and
 * its builder. decode() fills a Builder from tags, and build() fails if BID never arrived.
 * encode() writes BID as tag 1 and then any unknown fields kept from decoding, so unrecognized
 * data is passed through unchanged.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class Subscribe extends Message<Subscribe, Subscribe.Builder> {
  /**
   * Shared codec used by the base class for serialization and by any enclosing message.
   */
  public static final ProtoAdapter<Subscribe> ADAPTER = new ProtoAdapter_Subscribe();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  /**
   * Always eight bytes on the wire as FIXED64, so the message body is 9 bytes plus any unknown
   * fields.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  public Subscribe(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  /**
   * Keeps unknown-field bytes from decoding; the one-argument form passes ByteString.EMPTY.
   */
  public Subscribe(Long BID, ByteString unknownFields) {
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
    if (!(other instanceof Subscribe)) return false;
    Subscribe o = (Subscribe) other;
    // Extra tags preserved from decoding make otherwise identical messages unequal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID);
  }

  @Override
  public int hashCode() {
    // Uses the cache inherited from Message, recomputing only while the stored value is 0.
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
    // Turns ", BID=7" into "Subscribe{BID=7}" by overwriting the first two characters.
    return builder.replace(0, 2, "Subscribe{").append('}').toString();
  }

  private static final class ProtoAdapter_Subscribe extends ProtoAdapter<Subscribe> {
    ProtoAdapter_Subscribe() {
      super(FieldEncoding.LENGTH_DELIMITED, Subscribe.class);
    }

    @Override
    public int encodedSize(Subscribe value) {
      // Must match encode's output exactly, because an enclosing message writes this value as its
      // length prefix.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Subscribe value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Subscribe decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Stops when nextTag returns -1 at the end of this message; a repeated tag 1 leaves the last
      // value in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Any other tag is read by its wire type and kept for re-encoding rather than dropped.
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
    public Subscribe redact(Subscribe value) {
      // With no nested messages to redact, redaction here only clears unknown fields and keeps
      // BID.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Subscribe, Builder> {
    public Long BID;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public Subscribe build() {
      // A message decoded without tag 1 fails here instead of existing with a null BID.
      if (BID == null) {
        throw Internal.missingRequiredFields(BID, "BID");
      }
      return new Subscribe(BID, super.buildUnknownFields());
    }
  }
}
