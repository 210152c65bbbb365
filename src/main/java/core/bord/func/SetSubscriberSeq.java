/*
 * Defines an immutable protobuf message that carries a 64-bit BID and a SubscriberSeq value, plus
 * the Wire adapter that reads and writes it and the builder that assembles it. decode() collects
 * tags into a Builder, and build() throws unless both BID and seq were set. encode() emits tag 1,
 * then tag 2, then the raw bytes of any fields the decoder did not recognize, which keeps those
 * fields intact through a decode and re-encode.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.bord.type.SubscriberSeq;

import java.io.IOException;

import okio.ByteString;

public final class SetSubscriberSeq extends Message<SetSubscriberSeq, SetSubscriberSeq.Builder> {
  /**
   * The one adapter instance for this type, used by the base class and by messages that contain
   * this one.
   */
  public static final ProtoAdapter<SetSubscriberSeq> ADAPTER = new ProtoAdapter_SetSubscriberSeq();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  /**
   * Encoded as a fixed eight-byte little-endian value, not a varint, so small and large BIDs cost
   * the same.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.SubscriberSeq#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberSeq seq;

  public SetSubscriberSeq(Long BID, SubscriberSeq seq) {
    this(BID, seq, ByteString.EMPTY);
  }

  /**
   * Wire stores unknownFields in the base class, and unknownFields() in newBuilder, equals and
   * encode reads them back from there.
   */
  public SetSubscriberSeq(Long BID, SubscriberSeq seq, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.seq = seq;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.seq = seq;
    // Copying unknown fields lets build() on an unchanged copy produce a message equal to this
    // one.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetSubscriberSeq)) return false;
    SetSubscriberSeq o = (SetSubscriberSeq) other;
    // Comparison includes the preserved unknown bytes as well as BID and seq.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && seq.equals(o.seq);
  }

  @Override
  public int hashCode() {
    // Computed once and cached in the inherited hashCode field, using the factor 37 per field,
    // e.g. unknown hash 0, BID hash h1, seq hash h2 gives (0*37+h1)*37+h2.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + seq.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", seq=").append(seq);
    // Drops the leading ", " of the first field and prefixes the class name, giving
    // "SetSubscriberSeq{BID=..., seq=...}".
    return builder.replace(0, 2, "SetSubscriberSeq{").append('}').toString();
  }

  private static final class ProtoAdapter_SetSubscriberSeq extends ProtoAdapter<SetSubscriberSeq> {
    ProtoAdapter_SetSubscriberSeq() {
      super(FieldEncoding.LENGTH_DELIMITED, SetSubscriberSeq.class);
    }

    @Override
    public int encodedSize(SetSubscriberSeq value) {
      // The seq term includes its tag byte and length prefix, and the sum has to match encode's
      // output byte for byte.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + SubscriberSeq.ADAPTER.encodedSizeWithTag(2, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SetSubscriberSeq value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      SubscriberSeq.ADAPTER.encodeWithTag(writer, 2, value.seq);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SetSubscriberSeq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag signals the end of this message with -1; a repeated tag replaces
      // whatever the builder already held.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.seq(SubscriberSeq.ADAPTER.decode(reader)); break;
          default: {
            // Unknown tags are kept by wire type rather than skipped, so they reappear when the
            // message is written again.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the nested read begun with the token from beginMessage; the two calls must stay
      // paired.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public SetSubscriberSeq redact(SetSubscriberSeq value) {
      Builder builder = value.newBuilder();
      // The nested seq is redacted by its own adapter, BID stays as it was, and unknown fields are
      // cleared next.
      builder.seq = SubscriberSeq.ADAPTER.redact(builder.seq);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetSubscriberSeq, Builder> {
    public Long BID;

    public SubscriberSeq seq;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder seq(SubscriberSeq seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public SetSubscriberSeq build() {
      if (BID == null
          || seq == null) {
        // Raised for a builder missing either field, listing the null ones.
        throw Internal.missingRequiredFields(BID, "BID",
            seq, "seq");
      }
      return new SetSubscriberSeq(BID, seq, super.buildUnknownFields());
    }
  }
}
