/*
 * Holds a request made of a required 64-bit BID, sent as fixed-width bytes, and a required 32-bit
 * limit, with a Wire adapter that serializes it and a builder that assembles it. Decoding feeds
 * tags into a Builder and ends in build(), which rejects input lacking either field. Unknown tags
 * are kept as raw bytes and written back after the known ones.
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

public final class RetrieveLastMsgTL extends Message<RetrieveLastMsgTL, RetrieveLastMsgTL.Builder> {
  public static final ProtoAdapter<RetrieveLastMsgTL> ADAPTER = new ProtoAdapter_RetrieveLastMsgTL();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  /**
   * FIXED64 stores all 64 bits as eight bytes whatever the magnitude, unlike the varint used for
   * limit.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer limit;

  public RetrieveLastMsgTL(Long BID, Integer limit) {
    this(BID, limit, ByteString.EMPTY);
  }

  public RetrieveLastMsgTL(Long BID, Integer limit, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.limit = limit;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.limit = limit;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveLastMsgTL)) return false;
    RetrieveLastMsgTL o = (RetrieveLastMsgTL) other;
    // Both fields are compared with plain equals, so they must be non-null, as build() guarantees.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && limit.equals(o.limit);
  }

  @Override
  public final int hashCode() {
    // Cached in Message's hashCode field, where 0 means not yet computed. BID 1, limit 20 and
    // unknown-field hash h give (h*37+1)*37+20.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + limit.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Once the leading ", " is replaced, BID 1 and limit 20 print as "RetrieveLastMsgTL{BID=1,
    // limit=20}".
    builder.append(", BID=").append(BID);
    builder.append(", limit=").append(limit);
    // Replace the leading ", " with the class name prefix
    return builder.replace(0, 2, "RetrieveLastMsgTL{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveLastMsgTL extends ProtoAdapter<RetrieveLastMsgTL> {
    ProtoAdapter_RetrieveLastMsgTL() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveLastMsgTL.class);
    }

    @Override
    public final int encodedSize(RetrieveLastMsgTL value) {
      // BID costs 9 bytes, a tag plus eight, so BID 1 with limit 20 totals 9+2 = 11 before unknown
      // fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.limit)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, RetrieveLastMsgTL value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.limit);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final RetrieveLastMsgTL decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag returns -1. Any tag order is accepted, and a repeated tag keeps its
      // last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Tags other than 1 and 2 are read with the adapter for their wire encoding and kept
            // for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if BID or limit never appeared in the input.
      return builder.build();
    }

    @Override
    public final RetrieveLastMsgTL redact(RetrieveLastMsgTL value) {
      Builder builder = value.newBuilder();
      // Drops unknown fields only; BID and limit are copied unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RetrieveLastMsgTL, Builder> {
    public Long BID;

    public Integer limit;

    public Builder() {
    }

    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public final Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public final RetrieveLastMsgTL build() {
      // Both fields are required, and the thrown exception names each one that is still null.
      if (BID == null
          || limit == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            limit, "limit");
      }
      return new RetrieveLastMsgTL(BID, limit, super.buildUnknownFields());
    }
  }
}
