/*
 * Immutable Wire protobuf message that holds one message's conversation, sender and recipient IDs,
 * its timestamp, and an optional sequence number, type, scope, forward data and security data.
 * Values are made through the nested Builder, whose build() rejects a missing CID, senderIID,
 * recipientIID or timestamp; newBuilder() goes the other way, so a copy can be edited and rebuilt.
 * The private adapter turns instances into bytes and back: encodedSize and encode must walk the
 * same fields in the same tag order, and decode feeds each tag into a Builder before calling
 * build(). Tags the adapter does not know are kept as unknown fields and written back out after
 * the known ones.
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

import core.comn.type.ForwardInfo;
import core.comn.type.MsgType;

import java.io.IOException;

public final class MsgInfo extends Message<MsgInfo, MsgInfo.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * Single codec instance, passed to the superclass by every constructor call and named by the
   * adapter strings of other messages that embed this one.
   */
  public static final ProtoAdapter<MsgInfo> ADAPTER = new ProtoAdapter_MsgInfo();

  public static final Long DEFAULT_CID = 0L;

  public static final Long DEFAULT_SENDERIID = 0L;

  public static final Long DEFAULT_RECIPIENTIID = 0L;

  public static final Long DEFAULT_TIMESTAMP = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  public static final MsgType DEFAULT_TYPE = MsgType.UNKNOWN;

  public static final Long DEFAULT_APPSCOPEID = 0L;

  /**
   * 会话ID
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long CID;

  /**
   * 发送者IID
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long senderIID;

  /**
   * 接收者IID
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long recipientIID;

  /**
   * 消息时间戳
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long timestamp;

  /**
   * 消息序号
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long seq;

  /**
   * 消息类型
   */
  @WireField(
      tag = 6,
      adapter = "core.comn.type.MsgType#ADAPTER"
  )
  public final MsgType type;

  /**
   * 应用范围ID
   */
  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long appScopeID;

  @WireField(
      tag = 8,
      adapter = "core.comn.type.ForwardInfo#ADAPTER"
  )
  public final ForwardInfo forwardInfo;

  @WireField(
      tag = 9,
      adapter = "core.conv.type.SecurityInfo#ADAPTER"
  )
  public final SecurityInfo securityInfo;

  /**
   * Same as the full constructor, with ByteString.EMPTY passed as the unknown fields.
   */
  public MsgInfo(Long CID, Long senderIID, Long recipientIID, Long timestamp, Long seq,
      MsgType type, Long appScopeID, ForwardInfo forwardInfo,
      SecurityInfo securityInfo) {
    this(CID, senderIID, recipientIID, timestamp, seq, type, appScopeID, forwardInfo, securityInfo, ByteString.EMPTY);
  }

  public MsgInfo(Long CID, Long senderIID, Long recipientIID, Long timestamp, Long seq,
      MsgType type, Long appScopeID, ForwardInfo forwardInfo,
      SecurityInfo securityInfo, ByteString unknownFields) {
    // The superclass keeps ADAPTER and the unknown-field bytes; unknownFields() and the cached
    // hashCode field used below come from it.
    super(ADAPTER, unknownFields);
    this.CID = CID;
    this.senderIID = senderIID;
    this.recipientIID = recipientIID;
    this.timestamp = timestamp;
    this.seq = seq;
    this.type = type;
    this.appScopeID = appScopeID;
    this.forwardInfo = forwardInfo;
    this.securityInfo = securityInfo;
  }

  @Override
  public final Builder newBuilder() {
    // Copies every field and the unknown fields, so calling build() on the result without changes
    // gives a message equal to this one.
    Builder builder = new Builder();
    builder.CID = CID;
    builder.senderIID = senderIID;
    builder.recipientIID = recipientIID;
    builder.timestamp = timestamp;
    builder.seq = seq;
    builder.type = type;
    builder.appScopeID = appScopeID;
    builder.forwardInfo = forwardInfo;
    builder.securityInfo = securityInfo;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MsgInfo)) return false;
    MsgInfo o = (MsgInfo) other;
    // The four required fields are compared with equals() directly, relying on them being non-null
    // as build() ensures; the optional ones go through Internal.equals, which treats two nulls as
    // equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && CID.equals(o.CID)
        && senderIID.equals(o.senderIID)
        && recipientIID.equals(o.recipientIID)
        && timestamp.equals(o.timestamp)
        && Internal.equals(seq, o.seq)
        && Internal.equals(type, o.type)
        && Internal.equals(appScopeID, o.appScopeID)
        && Internal.equals(forwardInfo, o.forwardInfo)
        && Internal.equals(securityInfo, o.securityInfo);
  }

  @Override
  public final int hashCode() {
    // The result is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // hash that works out to 0 is recomputed on each call. Each step multiplies by 37 and adds the
    // next field: with an unknown-field hash of h and CID 5, the first two steps give h*37 + 5,
    // since Long.hashCode of a small non-negative value is the value itself.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + CID.hashCode();
      result = result * 37 + senderIID.hashCode();
      result = result * 37 + recipientIID.hashCode();
      result = result * 37 + timestamp.hashCode();
      // An absent optional field adds 0, which is consistent with equals treating two nulls as
      // equal.
      result = result * 37 + (seq != null ? seq.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (appScopeID != null ? appScopeID.hashCode() : 0);
      result = result * 37 + (forwardInfo != null ? forwardInfo.hashCode() : 0);
      result = result * 37 + (securityInfo != null ? securityInfo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Every piece is written with a leading ", ", and the final replace swaps the first two
    // characters for "MsgInfo{". So CID 1 and senderIID 2 print as "MsgInfo{CID=1, senderIID=2,
    // ...}".
    builder.append(", CID=").append(CID);
    builder.append(", senderIID=").append(senderIID);
    builder.append(", recipientIID=").append(recipientIID);
    builder.append(", timestamp=").append(timestamp);
    // Null optional fields are left out of the text entirely.
    if (seq != null) builder.append(", seq=").append(seq);
    if (type != null) builder.append(", type=").append(type);
    if (appScopeID != null) builder.append(", appScopeID=").append(appScopeID);
    if (forwardInfo != null) builder.append(", forwardInfo=").append(forwardInfo);
    if (securityInfo != null) builder.append(", securityInfo=").append(securityInfo);
    return builder.replace(0, 2, "MsgInfo{").append('}').toString();
  }

  private static final class ProtoAdapter_MsgInfo extends ProtoAdapter<MsgInfo> {
    ProtoAdapter_MsgInfo() {
      // LENGTH_DELIMITED is the wire type used when this message is nested inside another.
      super(FieldEncoding.LENGTH_DELIMITED, MsgInfo.class);
    }

    @Override
    public final int encodedSize(MsgInfo value) {
      // Must add up exactly what encode writes. FIXED64 always costs one tag byte plus eight, so
      // the three ID fields take 27 bytes together. INT64 is a varint, so a timestamp of 1000
      // takes one tag byte plus two, while any negative value takes ten.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.senderIID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(3, value.recipientIID)
          + ProtoAdapter.INT64.encodedSizeWithTag(4, value.timestamp)
          + (value.seq != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.seq) : 0)
          + (value.type != null ? MsgType.ADAPTER.encodedSizeWithTag(6, value.type) : 0)
          + (value.appScopeID != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.appScopeID) : 0)
          + (value.forwardInfo != null ? ForwardInfo.ADAPTER.encodedSizeWithTag(8, value.forwardInfo) : 0)
          + (value.securityInfo != null ? SecurityInfo.ADAPTER.encodedSizeWithTag(9, value.securityInfo) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MsgInfo value) throws IOException {
      // Required fields are written with no null check, because build() guarantees they are set.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.senderIID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 3, value.recipientIID);
      ProtoAdapter.INT64.encodeWithTag(writer, 4, value.timestamp);
      if (value.seq != null) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.seq);
      if (value.type != null) MsgType.ADAPTER.encodeWithTag(writer, 6, value.type);
      if (value.appScopeID != null) ProtoAdapter.INT64.encodeWithTag(writer, 7, value.appScopeID);
      if (value.forwardInfo != null) ForwardInfo.ADAPTER.encodeWithTag(writer, 8, value.forwardInfo);
      if (value.securityInfo != null) SecurityInfo.ADAPTER.encodeWithTag(writer, 9, value.securityInfo);
      // Unknown fields go last, as raw bytes that already carry their own tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MsgInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the fields of this message, and nextTag returns -1 at
      // its end.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated scalar tag simply overwrites the builder value, so the last one read wins.
          case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.senderIID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 3: builder.recipientIID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 4: builder.timestamp(ProtoAdapter.INT64.decode(reader)); break;
          case 5: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
          // An enum number that MsgType does not define is kept as a VARINT unknown field under
          // tag 6 instead of failing. It is written out again on re-encode, while type stays null.
          case 6: try {
            builder.type(MsgType.ADAPTER.decode(reader));
          } catch (ProtoAdapter.EnumConstantNotFoundException e) {
            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
          }
          break;
          case 7: builder.appScopeID(ProtoAdapter.INT64.decode(reader)); break;
          // A repeated tag 8 or 9 replaces the earlier nested message rather than merging with it.
          case 8: builder.forwardInfo(ForwardInfo.ADAPTER.decode(reader)); break;
          case 9: builder.securityInfo(SecurityInfo.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the raw adapter for their wire type and stored, so
            // they survive a decode/encode round trip.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // If any of tags 1 to 4 never appeared, build() throws and decoding fails.
      return builder.build();
    }

    @Override
    public final MsgInfo redact(MsgInfo value) {
      // Works on a builder copy so the given value is untouched. Scalar fields pass through as
      // they are, the two nested messages are redacted by their own adapters, and unknown fields
      // are dropped.
      Builder builder = value.newBuilder();
      if (builder.forwardInfo != null) builder.forwardInfo = ForwardInfo.ADAPTER.redact(builder.forwardInfo);
      if (builder.securityInfo != null) builder.securityInfo = SecurityInfo.ADAPTER.redact(builder.securityInfo);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Used both by decode and by callers; its public fields may also be set directly, and newBuilder
   * fills them from an existing message.
   */
  public static final class Builder extends Message.Builder<MsgInfo, Builder> {
    public Long CID;

    public Long senderIID;

    public Long recipientIID;

    public Long timestamp;

    public Long seq;

    public MsgType type;

    public Long appScopeID;

    public ForwardInfo forwardInfo;

    public SecurityInfo securityInfo;

    /**
     * 会话ID
     */
    public final Builder CID(Long CID) {
      this.CID = CID;
      return this;
    }

    /**
     * 发送者IID
     */
    public final Builder senderIID(Long senderIID) {
      this.senderIID = senderIID;
      return this;
    }

    /**
     * 接收者IID
     */
    public final Builder recipientIID(Long recipientIID) {
      this.recipientIID = recipientIID;
      return this;
    }

    /**
     * 消息时间戳
     */
    public final Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    /**
     * 消息序号
     */
    public final Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    /**
     * 消息类型
     */
    public final Builder type(MsgType type) {
      this.type = type;
      return this;
    }

    /**
     * 应用范围ID
     */
    public final Builder appScopeID(Long appScopeID) {
      this.appScopeID = appScopeID;
      return this;
    }

    public final Builder forwardInfo(ForwardInfo forwardInfo) {
      this.forwardInfo = forwardInfo;
      return this;
    }

    public final Builder securityInfo(SecurityInfo securityInfo) {
      this.securityInfo = securityInfo;
      return this;
    }

    @Override
    public final MsgInfo build() {
      // Only the four REQUIRED fields are checked. Any of the others may be null and stays null in
      // the message, since no default constants are applied here.
      if (CID == null
          || senderIID == null
          || recipientIID == null
          || timestamp == null) {
        throw Internal.missingRequiredFields(CID, "CID",
            senderIID, "senderIID",
            recipientIID, "recipientIID",
            timestamp, "timestamp");
      }
      // buildUnknownFields packs whatever addUnknownField and addUnknownFields collected into the
      // bytes the message keeps.
      return new MsgInfo(CID, senderIID, recipientIID, timestamp, seq, type, appScopeID, forwardInfo, securityInfo, super.buildUnknownFields());
    }
  }
}
