/*
 * Defines a one-field protobuf message that carries a board id as a 64-bit fixed-width value,
 * using the Wire runtime. Instances are immutable. Callers either use a constructor or fill a
 * Builder, whose build() rejects a missing id. The nested adapter turns instances into wire bytes
 * and back. It keeps any tags it does not recognise as unknown fields, so they survive a
 * decode-then-encode round trip.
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

public final class Accept extends Message<Accept, Accept.Builder> {
  /**
   * A single shared adapter instance; every constructor also passes it to the superclass, so a
   * message can serialize itself.
   */
  public static final ProtoAdapter<Accept> ADAPTER = new ProtoAdapter_Accept();

  private static final long serialVersionUID = 0L;

  /**
   * Not applied anywhere in this class: build() throws instead of substituting 0 when BID is
   * unset.
   */
  public static final Long DEFAULT_BID = 0L;

  /**
   * board id
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  public Accept(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  public Accept(Long BID, ByteString unknownFields) {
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
    if (!(other instanceof Accept)) return false;
    Accept o = (Accept) other;
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. It
    // mixes in unknown fields first, then BID, using multiplier 37.
    int result = hashCode;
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
    // Each field is appended with a leading ", ", so replacing the first two characters yields,
    // for example, "Accept{BID=5}".
    return builder.replace(0, 2, "Accept{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Accept, Builder> {
    public Long BID;

    /**
     * board id
     */
    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public final Accept build() {
      if (BID == null) {
        // Decoding also ends here, so bytes lacking tag 1 fail rather than producing an id of 0.
        throw Internal.missingRequiredFields(BID, "BID");
      }
      return new Accept(BID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Accept extends ProtoAdapter<Accept> {
    ProtoAdapter_Accept() {
      super(FieldEncoding.LENGTH_DELIMITED, Accept.class);
    }

    @Override
    public final int encodedSize(Accept value) {
      // FIXED64 always takes eight bytes plus one tag byte, so without unknown fields the size is
      // 9 whatever the id.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Accept value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Accept decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; a repeated tag 1 simply overwrites the
      // earlier id.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            // Unrecognised tags are kept raw, so encode() writes them back after the known field.
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final Accept redact(Accept value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are dropped; BID carries no redaction marker and is kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
