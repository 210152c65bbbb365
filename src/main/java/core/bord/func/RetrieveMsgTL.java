/*
 * Holds five required values, BID, query, seq, bound and limit, as an immutable Wire protobuf
 * message and converts it to and from the protobuf wire format. query is a TLQuery enum encoded
 * through that type's own adapter, while the others are fixed-width or varint integers.
 * Builder.build() refuses to finish until all five are set. The nested adapter writes them in tag
 * order followed by preserved unknown-field bytes, and decode reassembles them through a Builder.
 * newBuilder copies an instance back into a Builder, which redact uses to strip unknown fields.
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

import core.bord.type.TLQuery;

import java.io.IOException;

public final class RetrieveMsgTL extends Message<RetrieveMsgTL, RetrieveMsgTL.Builder> {
  /**
   * Single codec instance handed to every message through super(ADAPTER, ...); encoding, sizing
   * and decoding all go through the nested adapter below.
   */
  public static final ProtoAdapter<RetrieveMsgTL> ADAPTER = new ProtoAdapter_RetrieveMsgTL();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  public static final TLQuery DEFAULT_QUERY = TLQuery.BACKWARD;

  public static final Long DEFAULT_SEQ = 0L;

  public static final Long DEFAULT_BOUND = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  /**
   * 提取メッセージを含む掲示板ID
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.TLQuery#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final TLQuery query;

  /**
   * ソートキー
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long bound;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer limit;

  public RetrieveMsgTL(Long BID, TLQuery query, Long seq, Long bound, Integer limit) {
    // No unknown fields are attached, so encoding emits exactly tags 1 through 5.
    this(BID, query, seq, bound, limit, ByteString.EMPTY);
  }

  public RetrieveMsgTL(Long BID, TLQuery query, Long seq, Long bound, Integer limit,
                       ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.query = query;
    this.seq = seq;
    this.bound = bound;
    this.limit = limit;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.query = query;
    builder.seq = seq;
    builder.bound = bound;
    builder.limit = limit;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveMsgTL)) return false;
    RetrieveMsgTL o = (RetrieveMsgTL) other;
    // Every field plus the unknown-field bytes must match. The five fields are dereferenced
    // directly, relying on the non-null values that build() guarantees.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && query.equals(o.query)
        && seq.equals(o.seq)
        && bound.equals(o.bound)
        && limit.equals(o.limit);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero means the cached hash has not been computed yet. The unknown fields seed the value,
    // then each field is folded in with a multiplier of 37, in tag order.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + query.hashCode();
      result = result * 37 + seq.hashCode();
      result = result * 37 + bound.hashCode();
      result = result * 37 + limit.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", query=").append(query);
    builder.append(", seq=").append(seq);
    builder.append(", bound=").append(bound);
    builder.append(", limit=").append(limit);
    // The leading ", " of the first entry is replaced by the class name, so the output starts with
    // RetrieveMsgTL{BID= and ends with a closing brace after limit.
    return builder.replace(0, 2, "RetrieveMsgTL{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RetrieveMsgTL, Builder> {
    public Long BID;

    public TLQuery query;

    public Long seq;

    public Long bound;

    public Integer limit;

    public Builder() {
    }

    /**
     * 提取メッセージを含む掲示板ID
     */
    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder query(TLQuery query) {
      this.query = query;
      return this;
    }

    /**
     * ソートキー
     */
    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    public Builder bound(Long bound) {
      this.bound = bound;
      return this;
    }

    public Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public RetrieveMsgTL build() {
      // All five fields are required. The exception lists each one still null, so a partly filled
      // builder or a stream missing any of tags 1 to 5 fails here.
      if (BID == null
          || query == null
          || seq == null
          || bound == null
          || limit == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            query, "query",
            seq, "seq",
            bound, "bound",
            limit, "limit");
      }
      return new RetrieveMsgTL(BID, query, seq, bound, limit, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RetrieveMsgTL extends ProtoAdapter<RetrieveMsgTL> {
    ProtoAdapter_RetrieveMsgTL() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveMsgTL.class);
    }

    @Override
    public int encodedSize(RetrieveMsgTL value) {
      // Must agree with encode exactly. BID always costs 9 bytes with its key, and seq, bound and
      // limit are varints: limit = 50 costs 2 bytes, but a negative limit or bound costs 11 bytes
      // including the key, because negative values are sign-extended to ten varint bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + TLQuery.ADAPTER.encodedSizeWithTag(2, value.query)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.seq)
          + ProtoAdapter.INT64.encodedSizeWithTag(4, value.bound)
          + ProtoAdapter.INT32.encodedSizeWithTag(5, value.limit)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RetrieveMsgTL value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      TLQuery.ADAPTER.encodeWithTag(writer, 2, value.query);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.seq);
      ProtoAdapter.INT64.encodeWithTag(writer, 4, value.bound);
      ProtoAdapter.INT32.encodeWithTag(writer, 5, value.limit);
      // Unknown-field bytes go last, after the known fields in tag order, mirroring encodedSize.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RetrieveMsgTL decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          // An enum number that TLQuery does not recognise is kept as a varint unknown field
          // instead of failing the read. In that case query keeps whatever an earlier tag 2 set,
          // and if no earlier tag 2 set it, build() below throws for the missing query.
          case 2: {
            try {
              builder.query(TLQuery.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.bound(ProtoAdapter.INT64.decode(reader)); break;
          case 5: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Tags outside 1 to 5 are read with their raw encoding and preserved, so they survive
            // a decode and re-encode round trip.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when any of the five tags never appeared, or when tag 2 held only unrecognised enum
      // numbers.
      return builder.build();
    }

    @Override
    public RetrieveMsgTL redact(RetrieveMsgTL value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are stripped; all five known fields are kept as they are.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
