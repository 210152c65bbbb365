/*
 * Holds one message's metadata as an immutable protobuf value and converts it to and from the wire
 * format with the Wire library. The nested adapter writes fields in tag order 1 to 8 and then any
 * unknown bytes. Decoding fills a Builder, and Builder.build rejects input that lacks any of the
 * three required fields, so every decoded instance has BID, publisherIID and timestamp. newBuilder
 * turns an instance back into a Builder, which redact uses to scrub nested messages and drop
 * unknown bytes.
 */
package core.bord.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.comn.type.ForwardInfo;
import core.comn.type.MsgType;

import java.io.IOException;

public final class MsgInfo extends Message<MsgInfo, MsgInfo.Builder> {
  /**
   * Every instance receives this adapter through its constructor's super call, and all encoding,
   * decoding and redaction go through it.
   */
  public static final ProtoAdapter<MsgInfo> ADAPTER = new ProtoAdapter_MsgInfo();

  private static final long serialVersionUID = 0L;

  /**
   * These are schema defaults that decoding never applies: an absent optional field stays null, so
   * a reader who wants the default takes it from these constants.
   */
  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_PUBLISHERIID = 0L;

  public static final Long DEFAULT_TIMESTAMP = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  /**
   * Even with TEXT as the default, a type that is absent or unrecognised on the wire leaves the
   * field null.
   */
  public static final MsgType DEFAULT_TYPE = MsgType.TEXT;

  public static final Long DEFAULT_APPSCOPEID = 0L;

  /**
   * Tags 1 and 2 use FIXED64, which always costs 8 value bytes, so BID and publisherIID take 9
   * bytes each with their one-byte key whatever their magnitude.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long publisherIID;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long timestamp;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long seq;

  @WireField(
      tag = 5,
      adapter = "core.comn.type.MsgType#ADAPTER"
  )
  public final MsgType type;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long appScopeID;

  @WireField(
      tag = 7,
      adapter = "core.comn.type.ForwardInfo#ADAPTER"
  )
  public final ForwardInfo forwardInfo;

  @WireField(
      tag = 8,
      adapter = "core.bord.type.ChangeInfo#ADAPTER"
  )
  public final ChangeInfo changeInfo;

  /**
   * Callers must pass non-null BID, publisherIID and timestamp, because equals, hashCode and the
   * encoder use them without null checks.
   */
  public MsgInfo(Long BID, Long publisherIID, Long timestamp, Long seq, MsgType type, Long appScopeID, ForwardInfo forwardInfo, ChangeInfo changeInfo) {
    this(BID, publisherIID, timestamp, seq, type, appScopeID, forwardInfo, changeInfo, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the bytes of tags this class does not model, so re-encoding keeps them.
   */
  public MsgInfo(Long BID, Long publisherIID, Long timestamp, Long seq, MsgType type, Long appScopeID, ForwardInfo forwardInfo, ChangeInfo changeInfo, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.publisherIID = publisherIID;
    this.timestamp = timestamp;
    this.seq = seq;
    this.type = type;
    this.appScopeID = appScopeID;
    this.forwardInfo = forwardInfo;
    this.changeInfo = changeInfo;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.publisherIID = publisherIID;
    builder.timestamp = timestamp;
    builder.seq = seq;
    builder.type = type;
    builder.appScopeID = appScopeID;
    builder.forwardInfo = forwardInfo;
    builder.changeInfo = changeInfo;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MsgInfo)) return false;
    MsgInfo o = (MsgInfo) other;
    // Unknown bytes take part in equality, so equal modelled values with different unrecognised
    // bytes compare unequal; the required fields are compared directly because they are assumed
    // non-null.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && publisherIID.equals(o.publisherIID)
        && timestamp.equals(o.timestamp)
        && Internal.equals(seq, o.seq)
        && Internal.equals(type, o.type)
        && Internal.equals(appScopeID, o.appScopeID)
        && Internal.equals(forwardInfo, o.forwardInfo)
        && Internal.equals(changeInfo, o.changeInfo);
  }

  @Override
  public final int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a hash
    // that really is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field's hash, using 0 for a null optional
      // field, so field order affects the result.
      result = result * 37 + BID.hashCode();
      result = result * 37 + publisherIID.hashCode();
      result = result * 37 + timestamp.hashCode();
      result = result * 37 + (seq != null ? seq.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (appScopeID != null ? appScopeID.hashCode() : 0);
      result = result * 37 + (forwardInfo != null ? forwardInfo.hashCode() : 0);
      result = result * 37 + (changeInfo != null ? changeInfo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", " and the final replace swaps the first two characters for the
    // prefix, e.g. ", BID=5, publisherIID=7, timestamp=9" becomes "MsgInfo{BID=5, publisherIID=7,
    // timestamp=9}".
    builder.append(", BID=").append(BID);
    builder.append(", publisherIID=").append(publisherIID);
    builder.append(", timestamp=").append(timestamp);
    if (seq != null) builder.append(", seq=").append(seq);
    if (type != null) builder.append(", type=").append(type);
    if (appScopeID != null) builder.append(", appScopeID=").append(appScopeID);
    if (forwardInfo != null) builder.append(", forwardInfo=").append(forwardInfo);
    if (changeInfo != null) builder.append(", changeInfo=").append(changeInfo);
    return builder.replace(0, 2, "MsgInfo{").append('}').toString();
  }

  private static final class ProtoAdapter_MsgInfo extends ProtoAdapter<MsgInfo> {
    ProtoAdapter_MsgInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, MsgInfo.class);
    }

    @Override
    public final int encodedSize(MsgInfo value) {
      // This must match encode byte for byte. For example, a timestamp of 300 costs a one-byte key
      // plus a two-byte varint, 3 bytes, while any negative INT64 takes a 10-byte varint.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.publisherIID)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.timestamp)
          + (value.seq != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.seq) : 0)
          + (value.type != null ? MsgType.ADAPTER.encodedSizeWithTag(5, value.type) : 0)
          + (value.appScopeID != null ? ProtoAdapter.INT64.encodedSizeWithTag(6, value.appScopeID) : 0)
          + (value.forwardInfo != null ? ForwardInfo.ADAPTER.encodedSizeWithTag(7, value.forwardInfo) : 0)
          + (value.changeInfo != null ? ChangeInfo.ADAPTER.encodedSizeWithTag(8, value.changeInfo) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MsgInfo value) throws IOException {
      // Required fields are written without a null check, and unknown bytes always follow the
      // modelled fields.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.publisherIID);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.timestamp);
      if (value.seq != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.seq);
      if (value.type != null) MsgType.ADAPTER.encodeWithTag(writer, 5, value.type);
      if (value.appScopeID != null) ProtoAdapter.INT64.encodeWithTag(writer, 6, value.appScopeID);
      if (value.forwardInfo != null) ForwardInfo.ADAPTER.encodeWithTag(writer, 7, value.forwardInfo);
      if (value.changeInfo != null) ChangeInfo.ADAPTER.encodeWithTag(writer, 8, value.changeInfo);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MsgInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the loop so that nextTag returns -1 at the end of this
      // message rather than at the end of the outer stream; if a tag repeats, the later value
      // overwrites the earlier one.
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.publisherIID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 3: builder.timestamp(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
          case 5: {
            try {
              builder.type(MsgType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 6: builder.appScopeID(ProtoAdapter.INT64.decode(reader)); break;
          case 7: builder.forwardInfo(ForwardInfo.ADAPTER.decode(reader)); break;
          case 8: builder.changeInfo(ChangeInfo.ADAPTER.decode(reader)); break;
          default: {
            // Any other tag is read raw in its own wire encoding and stored as an unknown field.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      // build throws if tag 1, 2 or 3 never appeared, so incomplete input fails to decode.
      return builder.build();
    }

    @Override
    public final MsgInfo redact(MsgInfo value) {
      // Only the nested messages are redacted, recursively; the scalars stay as they are, and the
      // unknown bytes are dropped.
      Builder builder = value.newBuilder();
      if (builder.forwardInfo != null) builder.forwardInfo = ForwardInfo.ADAPTER.redact(builder.forwardInfo);
      if (builder.changeInfo != null) builder.changeInfo = ChangeInfo.ADAPTER.redact(builder.changeInfo);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Fields are public, so decode and redact can set them directly, while callers can also use the
   * chained setters.
   */
  public static final class Builder extends Message.Builder<MsgInfo, Builder> {
    public Long BID;

    public Long publisherIID;

    public Long timestamp;

    public Long seq;

    public MsgType type;

    public Long appScopeID;

    public ForwardInfo forwardInfo;

    public ChangeInfo changeInfo;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder publisherIID(Long publisherIID) {
      this.publisherIID = publisherIID;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    public Builder type(MsgType type) {
      this.type = type;
      return this;
    }

    public Builder appScopeID(Long appScopeID) {
      this.appScopeID = appScopeID;
      return this;
    }

    public Builder forwardInfo(ForwardInfo forwardInfo) {
      this.forwardInfo = forwardInfo;
      return this;
    }

    public Builder changeInfo(ChangeInfo changeInfo) {
      this.changeInfo = changeInfo;
      return this;
    }

    @Override
    public final MsgInfo build() {
      // All three required fields are passed with their names, so the exception can report each
      // one that is missing.
      if (BID == null
          || publisherIID == null
          || timestamp == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            publisherIID, "publisherIID",
            timestamp, "timestamp");
      }
      return new MsgInfo(BID, publisherIID, timestamp, seq, type, appScopeID, forwardInfo, changeInfo, super.buildUnknownFields());
    }
  }
}
