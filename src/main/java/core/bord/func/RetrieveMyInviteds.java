/*
 * Holds two required values, BID and limit, and an optional iterationToken as an immutable Wire
 * protobuf message, and converts it to and from the protobuf wire format. The optional token
 * counts as absent when null: it is left out of the encoding, the size, toString and the hash, and
 * it is compared null-safely. Builder.build() checks only BID and limit. The nested adapter
 * encodes fields in tag order followed by preserved unknown-field bytes, and decode rebuilds the
 * message through a Builder.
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

public final class RetrieveMyInviteds extends Message<RetrieveMyInviteds, RetrieveMyInviteds.Builder> {
  /**
   * Single codec instance handed to every message through super(ADAPTER, ...); it drives
   * encodedSize, encode and decode below.
   */
  public static final ProtoAdapter<RetrieveMyInviteds> ADAPTER = new ProtoAdapter_RetrieveMyInviteds();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  /**
   * 取得起点掲示板ID
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  /**
   * 掲示板上限数
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer limit;

  /**
   * 分割取得反復処理トークン
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long iterationToken;

  public RetrieveMyInviteds(Long BID, Integer limit, Long iterationToken) {
    // Attaches no unknown fields, so with a null iterationToken the encoding holds only tags 1 and
    // 2.
    this(BID, limit, iterationToken, ByteString.EMPTY);
  }

  public RetrieveMyInviteds(Long BID, Integer limit, Long iterationToken,
                            ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.limit = limit;
    this.iterationToken = iterationToken;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.limit = limit;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveMyInviteds)) return false;
    RetrieveMyInviteds o = (RetrieveMyInviteds) other;
    // Internal.equals treats two null tokens as equal. BID and limit are dereferenced directly,
    // since build() requires them.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && limit.equals(o.limit)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + limit.hashCode();
      // A null token contributes 0, so it hashes like a token whose own hash is 0, such as 0L;
      // equals still tells these apart.
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", limit=").append(limit);
    // The token entry is omitted entirely when null, giving for example RetrieveMyInviteds{BID=3,
    // limit=10}.
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    return builder.replace(0, 2, "RetrieveMyInviteds{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RetrieveMyInviteds, Builder> {
    public Long BID;

    public Integer limit;

    public Long iterationToken;

    public Builder() {
    }

    /**
     * 取得起点掲示板ID
     */
    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    /**
     * 掲示板上限数
     */
    public Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    /**
     * 分割取得反復処理トークン
     */
    public Builder iterationToken(Long iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public RetrieveMyInviteds build() {
      // iterationToken is not checked, so a builder with only BID and limit set builds a message
      // whose token is null.
      if (BID == null
          || limit == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            limit, "limit");
      }
      return new RetrieveMyInviteds(BID, limit, iterationToken, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RetrieveMyInviteds extends ProtoAdapter<RetrieveMyInviteds> {
    ProtoAdapter_RetrieveMyInviteds() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveMyInviteds.class);
    }

    @Override
    public int encodedSize(RetrieveMyInviteds value) {
      // Must match encode exactly: 9 bytes for BID, a varint for limit, and nothing for a null
      // token. With limit = 10 and token = 200 this is 9 + 2 + 3 = 14, plus the unknown-field
      // bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.limit)
          + (value.iterationToken != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RetrieveMyInviteds value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.limit);
      // Tag 4 is written only when the token is present, matching the size computed above.
      if (value.iterationToken != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.iterationToken);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RetrieveMyInviteds decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        // No tag 3 case exists, so a tag 3 in the input falls to the default branch and is kept as
        // an unknown field.
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.iterationToken(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Unknown tags are read with their raw encoding and preserved, so they are written
            // back out on re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fails when tag 1 or tag 2 never appeared; a missing tag 4 leaves the token null.
      return builder.build();
    }

    @Override
    public RetrieveMyInviteds redact(RetrieveMyInviteds value) {
      Builder builder = value.newBuilder();
      // Drops the unknown fields and keeps BID, limit and iterationToken.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
