/*
 * Holds a required string cid, a required INT32 rate and an optional string comment in an
 * immutable Wire message. Builder.build() rejects a missing cid or rate but lets comment stay
 * null. A null comment is left out of the encoded bytes, the size, toString and the hash, and
 * equals compares it null-safely. A message without a comment is therefore not equal to one whose
 * comment is the empty string.
 */
package core.voip.calg.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class SetCallRate extends Message<SetCallRate, SetCallRate.Builder> {
  public static final String DEFAULT_CID = "";

  public static final String DEFAULT_COMMENT = "";

  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<SetCallRate> ADAPTER = new ProtoAdapter_SetCallRate();

  public static final Integer DEFAULT_RATE = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String cid;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer rate;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String comment;

  public SetCallRate(String cid, Integer rate, String comment) {
    this(cid, rate, comment, ByteString.EMPTY);
  }

  public SetCallRate(String cid, Integer rate, String comment, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.cid = cid;
    this.rate = rate;
    this.comment = comment;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.cid = cid;
    builder.rate = rate;
    builder.comment = comment;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetCallRate)) return false;
    SetCallRate o = (SetCallRate) other;
    // cid and rate are compared with equals directly because build() ensures they are non-null.
    // comment goes through Internal.equals because it may be null.
    return unknownFields().equals(o.unknownFields())
        && cid.equals(o.cid)
        && rate.equals(o.rate)
        && Internal.equals(comment, o.comment);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + cid.hashCode();
      result = result * 37 + rate.hashCode();
      // A null comment contributes 0, so it still takes part in the 37-based fold without
      // throwing.
      result = result * 37 + (comment != null ? comment.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", cid=").append(cid);
    builder.append(", rate=").append(rate);
    // For example, cid "abc", rate 4 and no comment print "SetCallRate{cid=abc, rate=4}".
    if (comment != null) builder.append(", comment=").append(comment);
    return builder.replace(0, 2, "SetCallRate{").append('}').toString();
  }

  private static final class ProtoAdapter_SetCallRate extends ProtoAdapter<SetCallRate> {
    ProtoAdapter_SetCallRate() {
      super(FieldEncoding.LENGTH_DELIMITED, SetCallRate.class);
    }

    @Override
    public final int encodedSize(SetCallRate value) {
      // A STRING costs a key byte, a varint length and the UTF-8 bytes, so cid "abc" takes 5 bytes
      // and rate 4 takes 2, for 7 bytes when comment is null. An empty comment would still add 2
      // bytes (key plus a zero length).
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.cid)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.rate)
          + (value.comment != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.comment) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SetCallRate value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.cid);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.rate);
      // This null guard must match the one in encodedSize, or the reported size would differ from
      // the bytes written.
      if (value.comment != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.comment);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SetCallRate decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.cid(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.rate(ProtoAdapter.INT32.decode(reader)); break;
          // When tag 3 is absent, comment stays null, so decoding keeps the absence instead of
          // turning it into an empty string.
          case 3: builder.comment(ProtoAdapter.STRING.decode(reader)); break;
          default: {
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
    public final SetCallRate redact(SetCallRate value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetCallRate, Builder> {
    public String cid;

    public Integer rate;

    public String comment;

    public final Builder cid(String cid) {
      this.cid = cid;
      return this;
    }

    public final Builder rate(Integer rate) {
      this.rate = rate;
      return this;
    }

    public final Builder comment(String comment) {
      this.comment = comment;
      return this;
    }

    @Override
    public final SetCallRate build() {
      // comment is deliberately left out of this check because it is optional and may stay null.
      if (cid == null
          || rate == null) {
        throw Internal.missingRequiredFields(cid, "cid",
            rate, "rate");
      }
      return new SetCallRate(cid, rate, comment, super.buildUnknownFields());
    }
  }
}
