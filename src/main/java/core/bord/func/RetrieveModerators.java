/*
 * Holds a request with a required fixed-width 64-bit BID, a required 32-bit limit and an optional
 * 64-bit iteration token, plus a Wire adapter that serializes it and a builder that assembles it.
 * Decoding collects tags into a Builder and ends in build(), which rejects input missing BID or
 * limit. The token is written only when non-null. Unknown tags are kept as raw bytes, written back
 * after the known fields and counted in equals and hashCode.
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

public final class RetrieveModerators extends Message<RetrieveModerators, RetrieveModerators.Builder> {
  public static final ProtoAdapter<RetrieveModerators> ADAPTER = new ProtoAdapter_RetrieveModerators();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  /**
   * Declared default for tag 3; an absent token decodes to null, not to this value.
   */
  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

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

  /**
   * Optional: encode skips it when null, and build() accepts it missing.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long iterationToken;

  public RetrieveModerators(Long BID, Integer limit, Long iterationToken) {
    this(BID, limit, iterationToken, ByteString.EMPTY);
  }

  public RetrieveModerators(Long BID, Integer limit, Long iterationToken, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.limit = limit;
    this.iterationToken = iterationToken;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.limit = limit;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveModerators)) return false;
    RetrieveModerators o = (RetrieveModerators) other;
    // BID and limit use plain equals since build() makes them non-null; Internal.equals lets two
    // null tokens match.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && limit.equals(o.limit)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public final int hashCode() {
    // Cached in Message's hashCode field, where 0 means not yet computed. A null token adds 0, so
    // BID 1, limit 20, no token and unknown-field hash h give ((h*37+1)*37+20)*37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + limit.hashCode();
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", limit=").append(limit);
    // The token appears only when set: "RetrieveModerators{BID=1, limit=20}" without it, and "...,
    // iterationToken=5}" with token 5.
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    // Replace the leading ", " with the class name prefix
    return builder.replace(0, 2, "RetrieveModerators{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveModerators extends ProtoAdapter<RetrieveModerators> {
    ProtoAdapter_RetrieveModerators() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveModerators.class);
    }

    @Override
    public final int encodedSize(RetrieveModerators value) {
      // BID costs 9 bytes and limit 20 costs 2. The total is 11 without a token and 13 with token
      // 5, plus unknown fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.limit)
          + (value.iterationToken != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, RetrieveModerators value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.limit);
      if (value.iterationToken != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.iterationToken);
      // Unknown fields follow the known ones, so a decode followed by an encode keeps tags this
      // class does not define.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final RetrieveModerators decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; repeated tags overwrite earlier values
      // because the setters just assign.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.iterationToken(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Unknown tags are read with the raw adapter for their encoding and stored with it for
            // later re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when BID or limit is absent; a missing token is fine.
      return builder.build();
    }

    @Override
    public final RetrieveModerators redact(RetrieveModerators value) {
      Builder builder = value.newBuilder();
      // Keeps all three field values and removes only unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Public fields may be set directly or by chaining; nothing is validated before build().
   */
  public static final class Builder extends Message.Builder<RetrieveModerators, Builder> {
    public Long BID;

    public Integer limit;

    public Long iterationToken;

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

    public final Builder iterationToken(Long iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public final RetrieveModerators build() {
      if (BID == null
          || limit == null) {
        // Only BID and limit are checked, and the exception names whichever of them is null.
        throw Internal.missingRequiredFields(BID, "BID",
            limit, "limit");
      }
      return new RetrieveModerators(BID, limit, iterationToken, super.buildUnknownFields());
    }
  }
}
