/*
 * Represents an immutable protobuf message that pairs a required fixed 64-bit CID with a required
 * nested DFFieldParams named FP, and keeps any unknown fields seen while decoding. Builder rejects
 * a missing field. ADAPTER encodes tag 1, then tag 2, then the unknown bytes. Decoding goes
 * through Builder, so both fields are present afterwards.
 */
package core.conv.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class DFDoKeyPart extends Message<DFDoKeyPart, DFDoKeyPart.Builder> {
  public static final ProtoAdapter<DFDoKeyPart> ADAPTER = new ProtoAdapter_DFDoKeyPart();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_CID = 0L;

  /**
   * FIXED64 uses a one-byte key and eight value bytes, which is nine bytes for any CID, zero
   * included.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long CID;

  @WireField(
      tag = 2,
      adapter = "core.conv.type.DFFieldParams#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final DFFieldParams FP;

  public DFDoKeyPart(Long CID, DFFieldParams FP) {
    this(CID, FP, ByteString.EMPTY);
  }

  /**
   * Does not check for null. Because equals and hashCode dereference CID and FP, direct callers
   * must supply both.
   */
  public DFDoKeyPart(Long CID, DFFieldParams FP, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.CID = CID;
    this.FP = FP;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.CID = CID;
    builder.FP = FP;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DFDoKeyPart)) return false;
    DFDoKeyPart o = (DFDoKeyPart) other;
    return unknownFields().equals(o.unknownFields())
        && CID.equals(o.CID)
        && FP.equals(o.FP);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result and zero marks it as not computed, so a hash
    // of exactly zero is rebuilt on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + CID.hashCode();
      result = result * 37 + FP.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", CID=").append(CID);
    builder.append(", FP=").append(FP);
    // Replacing the first two characters strips the leading comma and space, giving for instance
    // DFDoKeyPart{CID=3, FP=...}.
    return builder.replace(0, 2, "DFDoKeyPart{").append('}').toString();
  }

  private static final class ProtoAdapter_DFDoKeyPart extends ProtoAdapter<DFDoKeyPart> {
    ProtoAdapter_DFDoKeyPart() {
      // The length-delimited encoding means this message is written with a length prefix when it
      // is nested inside another message.
      super(FieldEncoding.LENGTH_DELIMITED, DFDoKeyPart.class);
    }

    @Override
    public int encodedSize(DFDoKeyPart value) {
      // Sums the same pieces that encode writes, in the same order, so the two must change
      // together.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + DFFieldParams.ADAPTER.encodedSizeWithTag(2, value.FP)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DFDoKeyPart value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      DFFieldParams.ADAPTER.encodeWithTag(writer, 2, value.FP);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DFDoKeyPart decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until -1 marks the end of the span opened by beginMessage. Later duplicates
      // overwrite earlier ones.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.FP(DFFieldParams.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when CID or FP never arrived, so decoding incomplete input fails.
      return builder.build();
    }

    @Override
    public DFDoKeyPart redact(DFDoKeyPart value) {
      // The copy keeps CID, passes FP through its adapter's redact and loses all unknown fields.
      Builder builder = value.newBuilder();
      builder.FP = DFFieldParams.ADAPTER.redact(builder.FP);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<DFDoKeyPart, Builder> {
    public Long CID;

    public DFFieldParams FP;

    public Builder() {
    }

    public Builder CID(Long CID) {
      this.CID = CID;
      return this;
    }

    public Builder FP(DFFieldParams FP) {
      this.FP = FP;
      return this;
    }

    @Override
    public DFDoKeyPart build() {
      if (CID == null
          || FP == null) {
        throw Internal.missingRequiredFields(CID, "CID",
            FP, "FP");
      }
      return new DFDoKeyPart(CID, FP, super.buildUnknownFields());
    }
  }
}
