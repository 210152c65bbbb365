/*
 * Represents an immutable protobuf message with two required fields, a fixed 64-bit CID and a
 * nested DFFieldParams named FP, plus any unknown fields read from the wire. Builder checks both
 * fields before building. ADAPTER writes tag 1, then tag 2, then the kept unknown bytes. Decoding
 * fills a Builder, so a decoded message always carries both fields.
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

public final class DFConfirmed extends Message<DFConfirmed, DFConfirmed.Builder> {
  public static final ProtoAdapter<DFConfirmed> ADAPTER = new ProtoAdapter_DFConfirmed();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_CID = 0L;

  /**
   * Written as FIXED64, so it always takes eight value bytes plus a one-byte key, nine in total,
   * whether the value is 1 or Long.MAX_VALUE.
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

  public DFConfirmed(Long CID, DFFieldParams FP) {
    this(CID, FP, ByteString.EMPTY);
  }

  /**
   * No null checks happen here, so callers that skip Builder must pass non-null values, since
   * equals and hashCode dereference both fields.
   */
  public DFConfirmed(Long CID, DFFieldParams FP, ByteString unknownFields) {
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
    if (!(other instanceof DFConfirmed)) return false;
    DFConfirmed o = (DFConfirmed) other;
    return unknownFields().equals(o.unknownFields())
        && CID.equals(o.CID)
        && FP.equals(o.FP);
  }

  @Override
  public int hashCode() {
    // Reuses the hash cached in the inherited hashCode field. Zero means not yet computed, so a
    // hash that really comes out as zero is recomputed on each call.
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
    // Each field is appended after a comma and a space, then the first two characters are replaced
    // by the type name, so CID 5 yields DFConfirmed{CID=5, FP=...}.
    return builder.replace(0, 2, "DFConfirmed{").append('}').toString();
  }

  private static final class ProtoAdapter_DFConfirmed extends ProtoAdapter<DFConfirmed> {
    ProtoAdapter_DFConfirmed() {
      super(FieldEncoding.LENGTH_DELIMITED, DFConfirmed.class);
    }

    @Override
    public int encodedSize(DFConfirmed value) {
      // Must equal what encode writes: nine bytes for CID, then the key, length and body of FP,
      // then the raw unknown bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + DFFieldParams.ADAPTER.encodedSizeWithTag(2, value.FP)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DFConfirmed value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      DFFieldParams.ADAPTER.encodeWithTag(writer, 2, value.FP);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DFConfirmed decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the bounds opened by beginMessage. A repeated tag
      // overwrites the earlier value, so the last one wins.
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
      // Throws if tag 1 or tag 2 never appeared, so incomplete input fails decoding rather than
      // giving a message with nulls.
      return builder.build();
    }

    @Override
    public DFConfirmed redact(DFConfirmed value) {
      // Keeps CID, redacts FP through its own adapter and drops the unknown fields in the returned
      // copy.
      Builder builder = value.newBuilder();
      builder.FP = DFFieldParams.ADAPTER.redact(builder.FP);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<DFConfirmed, Builder> {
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
    public DFConfirmed build() {
      if (CID == null
          || FP == null) {
        throw Internal.missingRequiredFields(CID, "CID",
            FP, "FP");
      }
      return new DFConfirmed(CID, FP, super.buildUnknownFields());
    }
  }
}
