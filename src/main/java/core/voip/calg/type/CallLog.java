/*
 * A Wire protobuf message for one call record. It holds a string identifier, two fixed64 sequence
 * numbers, role and type enums, nested result, caller and callee messages, a start time, and
 * optional appId, duration and price. Instances are built through Builder, whose build() requires
 * nine fields to be non-null. The adapter writes fields in tag order 1 to 12 and then the
 * preserved unknown fields. It decodes tags in any order into the same Builder. Redaction runs the
 * three nested messages through their own adapters and strips this message's unknown fields.
 */
package core.voip.calg.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class CallLog extends Message<CallLog, CallLog.Builder> {
  public static final ProtoAdapter<CallLog> ADAPTER = new ProtoAdapter_CallLog();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_VID = "";

  public static final Long DEFAULT_SEQ = 0L;

  public static final Long DEFAULT_CHANGESEQ = 0L;

  public static final Integer DEFAULT_APPID = 0;

  public static final Role DEFAULT_ROLE = Role.CALLER;

  public static final Type DEFAULT_TYPE = Type.INTERNAL;

  public static final Long DEFAULT_STARTEDAT = 0L;

  public static final Long DEFAULT_DURATION = 0L;

  public static final Long DEFAULT_PRICE = 0L;

  /**
   * This is a length-delimited UTF-8 string. build() rejects only null, so any string, including
   * an empty one, passes.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String VID;

  /**
   * seq and changeSeq use fixed64, a constant eight data bytes each, whereas startedAt, duration
   * and price are varints whose size depends on the value.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long changeSeq;

  /**
   * This field is optional, and null means absent. It then adds nothing to the size or the
   * encoding, contributes 0 to the hash, and is left out of toString.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer appId;

  /**
   * Role and Type are enums. When decoding meets an unrecognised number, it keeps that number as
   * an unknown field instead of failing. The field then stays null unless an earlier valid tag set
   * it, so build() throws with role or type listed as missing.
   */
  @WireField(
      tag = 5,
      adapter = "core.voip.calg.type.Role#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Role role;

  @WireField(
      tag = 6,
      adapter = "core.voip.calg.type.Type#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Type type;

  /**
   * Result, Caller and Callee are nested messages, and redact passes each one through its own
   * adapter.
   */
  @WireField(
      tag = 7,
      adapter = "core.voip.calg.type.Result#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Result result;

  @WireField(
      tag = 8,
      adapter = "core.voip.calg.type.Caller#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Caller caller;

  @WireField(
      tag = 9,
      adapter = "core.voip.calg.type.Callee#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Callee callee;

  /**
   * As an int64 varint, a negative startedAt takes ten bytes, while small non-negative values take
   * one or two.
   */
  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long startedAt;

  /**
   * duration and price are optional. When null, they are neither counted in the size nor written.
   */
  @WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long duration;

  @WireField(
      tag = 12,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long price;

  public CallLog(String VID, Long seq, Long changeSeq, Integer appId, Role role, Type type,
      Result result, Caller caller, Callee callee, Long startedAt, Long duration, Long price) {
    this(VID, seq, changeSeq, appId, role, type, result, caller, callee, startedAt, duration, price, ByteString.EMPTY);
  }

  /**
   * The arguments are stored exactly as given, with no null checks. Required fields are enforced
   * only by Builder.build().
   */
  public CallLog(String VID, Long seq, Long changeSeq, Integer appId, Role role, Type type,
      Result result, Caller caller, Callee callee, Long startedAt, Long duration, Long price,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.VID = VID;
    this.seq = seq;
    this.changeSeq = changeSeq;
    this.appId = appId;
    this.role = role;
    this.type = type;
    this.result = result;
    this.caller = caller;
    this.callee = callee;
    this.startedAt = startedAt;
    this.duration = duration;
    this.price = price;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.VID = VID;
    builder.seq = seq;
    builder.changeSeq = changeSeq;
    builder.appId = appId;
    builder.role = role;
    builder.type = type;
    builder.result = result;
    builder.caller = caller;
    builder.callee = callee;
    builder.startedAt = startedAt;
    builder.duration = duration;
    builder.price = price;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CallLog)) return false;
    CallLog o = (CallLog) other;
    // Required fields are non-null whenever the message came from Builder.build(), so they are
    // compared with equals directly. The optional appId, duration and price go through
    // Internal.equals, which accepts null on either side.
    return unknownFields().equals(o.unknownFields())
        && VID.equals(o.VID)
        && seq.equals(o.seq)
        && changeSeq.equals(o.changeSeq)
        && Internal.equals(appId, o.appId)
        && role.equals(o.role)
        && type.equals(o.type)
        && result.equals(o.result)
        && caller.equals(o.caller)
        && callee.equals(o.callee)
        && startedAt.equals(o.startedAt)
        && Internal.equals(duration, o.duration)
        && Internal.equals(price, o.price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Each field is folded in tag order into a running total multiplied by 37, with null optional
    // fields adding 0. The cached-in-hashCode rule applies: 0 means not yet computed.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + VID.hashCode();
      result = result * 37 + seq.hashCode();
      result = result * 37 + changeSeq.hashCode();
      result = result * 37 + (appId != null ? appId.hashCode() : 0);
      result = result * 37 + role.hashCode();
      result = result * 37 + type.hashCode();
      result = result * 37 + this.result.hashCode();
      result = result * 37 + caller.hashCode();
      result = result * 37 + callee.hashCode();
      result = result * 37 + startedAt.hashCode();
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      result = result * 37 + (price != null ? price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", VID=").append(VID);
    builder.append(", seq=").append(seq);
    builder.append(", changeSeq=").append(changeSeq);
    // Optional fields are printed only when set. At the end, the leading ", " of the first entry
    // is replaced by "CallLog{".
    if (appId != null) builder.append(", appId=").append(appId);
    builder.append(", role=").append(role);
    builder.append(", type=").append(type);
    builder.append(", result=").append(result);
    builder.append(", caller=").append(caller);
    builder.append(", callee=").append(callee);
    builder.append(", startedAt=").append(startedAt);
    if (duration != null) builder.append(", duration=").append(duration);
    if (price != null) builder.append(", price=").append(price);
    return builder.replace(0, 2, "CallLog{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CallLog, Builder> {
    public String VID;

    public Long seq;

    public Long changeSeq;

    public Integer appId;

    public Role role;

    public Type type;

    public Result result;

    public Caller caller;

    public Callee callee;

    public Long startedAt;

    public Long duration;

    public Long price;

    public Builder VID(String VID) {
      this.VID = VID;
      return this;
    }

    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    public Builder changeSeq(Long changeSeq) {
      this.changeSeq = changeSeq;
      return this;
    }

    public Builder appId(Integer appId) {
      this.appId = appId;
      return this;
    }

    public Builder role(Role role) {
      this.role = role;
      return this;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder result(Result result) {
      this.result = result;
      return this;
    }

    public Builder caller(Caller caller) {
      this.caller = caller;
      return this;
    }

    public Builder callee(Callee callee) {
      this.callee = callee;
      return this;
    }

    public Builder startedAt(Long startedAt) {
      this.startedAt = startedAt;
      return this;
    }

    public Builder duration(Long duration) {
      this.duration = duration;
      return this;
    }

    public Builder price(Long price) {
      this.price = price;
      return this;
    }

    @Override
    public CallLog build() {
      // Any one null required field triggers the exception, which lists each missing name. appId,
      // duration and price may stay null.
      if (VID == null
          || seq == null
          || changeSeq == null
          || role == null
          || type == null
          || result == null
          || caller == null
          || callee == null
          || startedAt == null) {
        throw Internal.missingRequiredFields(VID, "VID", seq, "seq", changeSeq, "changeSeq", role, "role", type, "type", result, "result", caller, "caller", callee, "callee", startedAt, "startedAt");
      }
      return new CallLog(VID, seq, changeSeq, appId, role, type, result, caller, callee, startedAt, duration, price, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CallLog extends ProtoAdapter<CallLog> {
    ProtoAdapter_CallLog() {
      super(FieldEncoding.LENGTH_DELIMITED, CallLog.class);
    }

    @Override
    public int encodedSize(CallLog value) {
      // The size is the sum of each field's tagged size, and null optionals add 0. For example,
      // seq and changeSeq each add 1 key byte plus 8, which is 9. An appId of -1 adds 1 plus 10,
      // which is 11, because a negative int32 is sign-extended to a ten-byte varint.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.VID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.seq)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(3, value.changeSeq)
          + (value.appId != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.appId) : 0)
          + Role.ADAPTER.encodedSizeWithTag(5, value.role)
          + Type.ADAPTER.encodedSizeWithTag(6, value.type)
          + Result.ADAPTER.encodedSizeWithTag(7, value.result)
          + Caller.ADAPTER.encodedSizeWithTag(8, value.caller)
          + Callee.ADAPTER.encodedSizeWithTag(9, value.callee)
          + ProtoAdapter.INT64.encodedSizeWithTag(10, value.startedAt)
          + (value.duration != null ? ProtoAdapter.INT64.encodedSizeWithTag(11, value.duration) : 0)
          + (value.price != null ? ProtoAdapter.INT64.encodedSizeWithTag(12, value.price) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CallLog value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.VID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.seq);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 3, value.changeSeq);
      if (value.appId != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.appId);
      Role.ADAPTER.encodeWithTag(writer, 5, value.role);
      Type.ADAPTER.encodeWithTag(writer, 6, value.type);
      Result.ADAPTER.encodeWithTag(writer, 7, value.result);
      Caller.ADAPTER.encodeWithTag(writer, 8, value.caller);
      Callee.ADAPTER.encodeWithTag(writer, 9, value.callee);
      ProtoAdapter.INT64.encodeWithTag(writer, 10, value.startedAt);
      if (value.duration != null) ProtoAdapter.INT64.encodeWithTag(writer, 11, value.duration);
      if (value.price != null) ProtoAdapter.INT64.encodeWithTag(writer, 12, value.price);
      // Unknown fields always come last, after price, whatever their tag numbers.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CallLog decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage marks this message's length-delimited region, and endMessage
      // must receive it once nextTag reports -1.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.VID(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.seq(ProtoAdapter.FIXED64.decode(reader)); break;
          case 3: builder.changeSeq(ProtoAdapter.FIXED64.decode(reader)); break;
          case 4: builder.appId(ProtoAdapter.INT32.decode(reader)); break;
          case 5: {
            try {
              builder.role(Role.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // e.value is the unrecognised enum number. Storing it as a VARINT unknown field
              // keeps it so that encode writes it back.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 6: {
            try {
              builder.type(Type.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // A repeated nested-message tag replaces the earlier value through the setter rather
          // than merging the two.
          case 7: builder.result(Result.ADAPTER.decode(reader)); break;
          case 8: builder.caller(Caller.ADAPTER.decode(reader)); break;
          case 9: builder.callee(Callee.ADAPTER.decode(reader)); break;
          case 10: builder.startedAt(ProtoAdapter.INT64.decode(reader)); break;
          case 11: builder.duration(ProtoAdapter.INT64.decode(reader)); break;
          case 12: builder.price(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Tags outside 1 to 12 are read raw by their wire encoding and kept as unknown fields.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // A missing required tag surfaces here as the exception from build(), not earlier in the
      // loop.
      return builder.build();
    }

    @Override
    public CallLog redact(CallLog value) {
      Builder builder = value.newBuilder();
      // Only the nested messages pass through their adapters. VID, the sequence numbers, appId,
      // the enums, startedAt, duration and price are kept unchanged.
      builder.result = Result.ADAPTER.redact(builder.result);
      builder.caller = Caller.ADAPTER.redact(builder.caller);
      builder.callee = Callee.ADAPTER.redact(builder.callee);
      // Unknown fields are dropped because their content cannot be inspected for redaction.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
