/*
 * Represents an immutable protobuf message holding one required fixed 64-bit CID plus any unknown
 * fields read from the wire. Builder refuses to build without CID. ADAPTER writes CID under tag 1
 * followed by the kept unknown bytes. It reads them back through Builder, so decoding fails when
 * CID is absent.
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

public final class DFDestroyed extends Message<DFDestroyed, DFDestroyed.Builder> {
  public static final ProtoAdapter<DFDestroyed> ADAPTER = new ProtoAdapter_DFDestroyed();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_CID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long CID;

  public DFDestroyed(Long CID) {
    this(CID, ByteString.EMPTY);
  }

  /**
   * Skips null checks, so a direct caller must pass a non-null CID, which equals and hashCode
   * dereference.
   */
  public DFDestroyed(Long CID, ByteString unknownFields) {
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
    if (!(other instanceof DFDestroyed)) return false;
    DFDestroyed o = (DFDestroyed) other;
    return unknownFields().equals(o.unknownFields())
        && CID.equals(o.CID);
  }

  @Override
  public int hashCode() {
    // Caches the result in the inherited hashCode field, with zero meaning unset. A hash that
    // truly is zero is recomputed each time.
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
    builder.append(", CID=").append(CID);
    // Replacing the first two characters drops the leading comma and space, so CID 7 prints as
    // DFDestroyed{CID=7}.
    return builder.replace(0, 2, "DFDestroyed{").append('}').toString();
  }

  private static final class ProtoAdapter_DFDestroyed extends ProtoAdapter<DFDestroyed> {
    ProtoAdapter_DFDestroyed() {
      super(FieldEncoding.LENGTH_DELIMITED, DFDestroyed.class);
    }

    @Override
    public int encodedSize(DFDestroyed value) {
      // One key byte plus eight fixed bytes, so a message with no unknown fields always sizes to
      // nine bytes, matching what encode writes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DFDestroyed value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DFDestroyed decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag reports -1 at the message end. A repeated tag 1 leaves the last value
      // in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            // Unknown tags are stored with their wire encoding so re-encoding writes them back
            // out.
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public DFDestroyed redact(DFDestroyed value) {
      // CID has nothing to redact, so the copy differs only by losing its unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<DFDestroyed, Builder> {
    public Long CID;

    public Builder() {
    }

    public Builder CID(Long CID) {
      this.CID = CID;
      return this;
    }

    @Override
    public DFDestroyed build() {
      if (CID == null) {
        throw Internal.missingRequiredFields(CID, "CID");
      }
      return new DFDestroyed(CID, super.buildUnknownFields());
    }
  }
}
