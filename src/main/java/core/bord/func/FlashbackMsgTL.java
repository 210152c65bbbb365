/*
 * Immutable protobuf message with six required fields: BID as fixed 64-bit at tag 1, seq, topBound
 * and downBound as 64-bit varints at tags 2 to 4, and topLimit and downLimit as 32-bit varints at
 * tags 5 and 6. Builder.build() refuses to create an instance unless every field is set.
 * ADAPTER.decode ends in that same build call, so a decoded message missing any tag fails rather
 * than yielding nulls. equals, hashCode and the adapter therefore use the fields with no null
 * tests. Unknown fields are kept through decode and written back after the known ones.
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

public final class FlashbackMsgTL extends Message<FlashbackMsgTL, FlashbackMsgTL.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<FlashbackMsgTL> ADAPTER = new ProtoAdapter_FlashbackMsgTL();

  /**
   * Defaults for readers of the schema; no code in this class applies them, since every field is
   * required.
   */
  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  public static final Long DEFAULT_TOPBOUND = 0L;

  public static final Long DEFAULT_DOWNBOUND = 0L;

  public static final Integer DEFAULT_TOPLIMIT = 0;

  public static final Integer DEFAULT_DOWNLIMIT = 0;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Long BID;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final Long seq;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED,
      tag = 3
  )
  public final Long topBound;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED,
      tag = 4
  )
  public final Long downBound;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED,
      tag = 5
  )
  public final Integer topLimit;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED,
      tag = 6
  )
  public final Integer downLimit;

  public FlashbackMsgTL(Long BID, Long seq, Long topBound, Long downBound, Integer topLimit,
      Integer downLimit) {
    this(BID, seq, topBound, downBound, topLimit, downLimit, ByteString.EMPTY);
  }

  /**
   * Stores the values with no null check; callers must pass all six non-null, because equals,
   * hashCode, toString and the adapter use them directly.
   */
  public FlashbackMsgTL(Long BID, Long seq, Long topBound, Long downBound, Integer topLimit,
      Integer downLimit, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.seq = seq;
    this.topBound = topBound;
    this.downBound = downBound;
    this.topLimit = topLimit;
    this.downLimit = downLimit;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.seq = seq;
    builder.topBound = topBound;
    builder.downBound = downBound;
    builder.topLimit = topLimit;
    builder.downLimit = downLimit;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FlashbackMsgTL)) return false;
    FlashbackMsgTL o = (FlashbackMsgTL) other;
    // Unknown fields are compared first, then each field by value, so two messages that differ
    // only in unknown data are not equal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && seq.equals(o.seq)
        && topBound.equals(o.topBound)
        && downBound.equals(o.downBound)
        && topLimit.equals(o.topLimit)
        && downLimit.equals(o.downLimit);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Starts from the unknown-field hash and folds in each field in tag order as result * 37 +
      // field hash, so reordering these lines changes the value. The result is cached in the
      // inherited field, where 0 means not yet computed.
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + seq.hashCode();
      result = result * 37 + topBound.hashCode();
      result = result * 37 + downBound.hashCode();
      result = result * 37 + topLimit.hashCode();
      result = result * 37 + downLimit.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // All six fields are always printed since none can be null. The leading ", " is later replaced
    // by the type name, giving FlashbackMsgTL{BID=..., seq=..., ...}.
    builder.append(", BID=").append(BID);
    builder.append(", seq=").append(seq);
    builder.append(", topBound=").append(topBound);
    builder.append(", downBound=").append(downBound);
    builder.append(", topLimit=").append(topLimit);
    builder.append(", downLimit=").append(downLimit);
    return builder.replace(0, 2, "FlashbackMsgTL{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<FlashbackMsgTL, Builder> {
    public Long BID;

    public Long seq;

    public Long topBound;

    public Long downBound;

    public Integer topLimit;

    public Integer downLimit;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    /**
     * 序号
     */
    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    /**
     * 消息的限定上边界
     */
    public Builder topBound(Long topBound) {
      this.topBound = topBound;
      return this;
    }

    /**
     * 消息的限定下边界
     */
    public Builder downBound(Long downBound) {
      this.downBound = downBound;
      return this;
    }

    /**
     * 消息的限定上边界拉取数量
     */
    public Builder topLimit(Integer topLimit) {
      this.topLimit = topLimit;
      return this;
    }

    /**
     * 消息的限定下边界拉取数量
     */
    public Builder downLimit(Integer downLimit) {
      this.downLimit = downLimit;
      return this;
    }

    @Override
    public FlashbackMsgTL build() {
      // One missing field fails the whole build. Internal.missingRequiredFields builds an
      // exception naming each null field among the value/name pairs passed, and it is thrown here.
      if (BID == null
          || seq == null
          || topBound == null
          || downBound == null
          || topLimit == null
          || downLimit == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            seq, "seq",
            topBound, "topBound",
            downBound, "downBound",
            topLimit, "topLimit",
            downLimit, "downLimit");
      }
      return new FlashbackMsgTL(BID, seq, topBound, downBound, topLimit, downLimit, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_FlashbackMsgTL extends ProtoAdapter<FlashbackMsgTL> {
    ProtoAdapter_FlashbackMsgTL() {
      super(FieldEncoding.LENGTH_DELIMITED, FlashbackMsgTL.class);
    }

    @Override
    public int encodedSize(FlashbackMsgTL value) {
      // The sum must equal the bytes encode writes. For example, BID is 9 bytes for any value, and
      // seq 300 is one tag byte plus two varint bytes, 3. A negative topLimit is sign-extended to
      // ten varint bytes, so it costs 11 with its tag.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.seq)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.topBound)
          + ProtoAdapter.INT64.encodedSizeWithTag(4, value.downBound)
          + ProtoAdapter.INT32.encodedSizeWithTag(5, value.topLimit)
          + ProtoAdapter.INT32.encodedSizeWithTag(6, value.downLimit)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, FlashbackMsgTL value) throws IOException {
      // Fields are written in ascending tag order and then unknown fields, so equal messages
      // produce the same bytes.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.seq);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.topBound);
      ProtoAdapter.INT64.encodeWithTag(writer, 4, value.downBound);
      ProtoAdapter.INT32.encodeWithTag(writer, 5, value.topLimit);
      ProtoAdapter.INT32.encodeWithTag(writer, 6, value.downLimit);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public FlashbackMsgTL decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage returns a token that endMessage needs to restore the reader's bounds, so
      // endMessage must run after the loop and before build.
      long token = reader.beginMessage();
      // Tags are read until nextTag returns -1; a field seen twice keeps its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.topBound(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.downBound(ProtoAdapter.INT64.decode(reader)); break;
          case 5: builder.topLimit(ProtoAdapter.INT32.decode(reader)); break;
          case 6: builder.downLimit(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Tags outside 1 to 6 are decoded raw by wire type and kept as unknown fields for
            // re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build throws if any of the six tags never appeared, so partial input is rejected here.
      return builder.build();
    }

    @Override
    public FlashbackMsgTL redact(FlashbackMsgTL value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are removed. All six values pass through unchanged, and build succeeds
      // because they were already set.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
