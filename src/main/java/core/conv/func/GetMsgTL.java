/*
 * Wire protobuf message asking for a page of messages: a conversation CID, a TLQuery direction, a
 * starting seq, optional upper and lower seq bounds and an optional result limit. Builder collects
 * the values, and its build() rejects a missing CID, query or seq. ADAPTER writes and reads the
 * tagged wire form and decodes back through Builder, so incoming bytes face the same
 * required-field check. Tags this class does not know are kept in unknownFields on decode and
 * written back on encode, so a round trip keeps them.
 */
package core.conv.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.conv.type.TLQuery;

import java.io.IOException;

/**
 * 获取消息
 */
public final class GetMsgTL extends Message<GetMsgTL, GetMsgTL.Builder> {
  public static final ProtoAdapter<GetMsgTL> ADAPTER = new ProtoAdapter_GetMsgTL();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_* constants are not applied here: decoding leaves absent optional fields null
   * rather than filling these values in.
   */
  public static final Long DEFAULT_CID = 0L;
  public static final TLQuery DEFAULT_QUERY = TLQuery.BACKWARD;
  public static final Long DEFAULT_SEQ = 0L;
  public static final Long DEFAULT_TOPBOUNDSEQ = 0L;
  public static final Long DEFAULT_DOWNBOUNDSEQ = 0L;
  public static final Integer DEFAULT_LIMIT = 0;

  /**
   * FIXED64 always takes 8 bytes plus a one-byte tag, whatever the value, so encodedSize counts 9
   * bytes for this field.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long CID;

  @WireField(
      tag = 2,
      adapter = "core.conv.type.TLQuery#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final TLQuery query;

  /**
   * INT64 is a plain varint: seq 300 takes 2 bytes, while any negative seq, such as -1, takes the
   * full 10.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  /**
   * 查询的上边界seq
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long topBoundSeq;

  /**
   * 查询的下边界seq
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long downBoundSeq;

  /**
   * 单次最多可返回多少条
   */
  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer limit;

  public GetMsgTL(Long CID, TLQuery query, Long seq, Long topBoundSeq, Long downBoundSeq,
      Integer limit) {
    this(CID, query, seq, topBoundSeq, downBoundSeq, limit, ByteString.EMPTY);
  }

  /**
   * Stores the values without checking required fields; Builder.build() is where a null CID, query
   * or seq is rejected, and equals and hashCode assume those three are non-null.
   */
  public GetMsgTL(Long CID, TLQuery query, Long seq, Long topBoundSeq, Long downBoundSeq,
      Integer limit, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.CID = CID;
    this.query = query;
    this.seq = seq;
    this.topBoundSeq = topBoundSeq;
    this.downBoundSeq = downBoundSeq;
    this.limit = limit;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.CID = CID;
    builder.query = query;
    builder.seq = seq;
    builder.topBoundSeq = topBoundSeq;
    builder.downBoundSeq = downBoundSeq;
    builder.limit = limit;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetMsgTL)) return false;
    GetMsgTL o = (GetMsgTL) other;
    // Required fields use their own equals because they are expected to be non-null, while
    // optional ones go through Internal.equals, so two nulls compare equal. Unknown fields count
    // too, so messages that differ only in unrecognised tags are unequal.
    return unknownFields().equals(o.unknownFields())
        && CID.equals(o.CID)
        && query.equals(o.query)
        && seq.equals(o.seq)
        && Internal.equals(topBoundSeq, o.topBoundSeq)
        && Internal.equals(downBoundSeq, o.downBoundSeq)
        && Internal.equals(limit, o.limit);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, with 0 meaning not yet computed; a
    // message whose hash really works out to 0 is just recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + CID.hashCode();
      result = result * 37 + query.hashCode();
      result = result * 37 + seq.hashCode();
      result = result * 37 + (topBoundSeq != null ? topBoundSeq.hashCode() : 0);
      result = result * 37 + (downBoundSeq != null ? downBoundSeq.hashCode() : 0);
      result = result * 37 + (limit != null ? limit.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", CID=").append(CID);
    builder.append(", query=").append(query);
    builder.append(", seq=").append(seq);
    if (topBoundSeq != null) builder.append(", topBoundSeq=").append(topBoundSeq);
    if (downBoundSeq != null) builder.append(", downBoundSeq=").append(downBoundSeq);
    if (limit != null) builder.append(", limit=").append(limit);
    // Each append starts with ", ", so replacing the first two characters turns ", CID=5,
    // query=..." into "GetMsgTL{CID=5, query=..." before the closing brace is added; null optional
    // fields are left out.
    return builder.replace(0, 2, "GetMsgTL{").append('}').toString();
  }

  private static final class ProtoAdapter_GetMsgTL extends ProtoAdapter<GetMsgTL> {
    ProtoAdapter_GetMsgTL() {
      super(FieldEncoding.LENGTH_DELIMITED, GetMsgTL.class);
    }

    @Override
    public int encodedSize(GetMsgTL value) {
      // Must count exactly what encode() writes, with the same null checks, because this size
      // becomes the length prefix when the message is embedded in another.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + TLQuery.ADAPTER.encodedSizeWithTag(2, value.query)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.seq)
          + (value.topBoundSeq != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.topBoundSeq) : 0)
          + (value.downBoundSeq != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.downBoundSeq) : 0)
          + (value.limit != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.limit) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetMsgTL value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      // Required fields are written in tag order every time, optional ones only when non-null, and
      // the unknown fields go last as raw bytes.
      TLQuery.ADAPTER.encodeWithTag(writer, 2, value.query);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.seq);
      if (value.topBoundSeq != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.topBoundSeq);
      if (value.downBoundSeq != null) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.downBoundSeq);
      if (value.limit != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.limit);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetMsgTL decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag() returns -1 at the end of this message's bytes; if a tag repeats, the later value
      // overwrites the earlier one in the builder.
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: {
            try {
              builder.query(TLQuery.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.topBoundSeq(ProtoAdapter.INT64.decode(reader)); break;
          case 5: builder.downBoundSeq(ProtoAdapter.INT64.decode(reader)); break;
          case 6: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Unrecognised tags are read according to their wire type and stored raw, ready for
            // encode() to write back.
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
    public GetMsgTL redact(GetMsgTL value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetMsgTL, Builder> {
    public Long CID;

    public TLQuery query;

    public Long seq;

    public Long topBoundSeq;

    public Long downBoundSeq;

    public Integer limit;

    public Builder() {
    }

    public Builder CID(Long CID) {
      this.CID = CID;
      return this;
    }

    public Builder query(TLQuery query) {
      this.query = query;
      return this;
    }

    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    public Builder topBoundSeq(Long topBoundSeq) {
      this.topBoundSeq = topBoundSeq;
      return this;
    }

    public Builder downBoundSeq(Long downBoundSeq) {
      this.downBoundSeq = downBoundSeq;
      return this;
    }

    public Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public GetMsgTL build() {
      // Only the three required fields are checked; topBoundSeq, downBoundSeq and limit may stay
      // null and are then left out of the encoding.
      if (CID == null
          || query == null
          || seq == null) {
        throw Internal.missingRequiredFields(CID, "CID",
            query, "query",
            seq, "seq");
      }
      return new GetMsgTL(CID, query, seq, topBoundSeq, downBoundSeq, limit, super.buildUnknownFields());
    }
  }
}
