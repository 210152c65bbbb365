/*
 * Immutable Wire protobuf message with a required int64 sequence (tag 1), a required fixed64 IID
 * (tag 2), a required MsgType enum type (tag 3) and an optional string bodyValue (tag 4). Values
 * reach an instance through the Builder, whose build() throws while sequence, IID or type is null,
 * and ADAPTER.decode fills such a Builder tag by tag before calling build(). encode writes the
 * four tags in order and then the unknown bytes kept from decoding, so unrecognised content is
 * preserved across a round trip.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class ReplyInfo extends Message<ReplyInfo, ReplyInfo.Builder> {
  public static final ProtoAdapter<ReplyInfo> ADAPTER = new ProtoAdapter_ReplyInfo();

  private static final long serialVersionUID = 0L;

  /**
   * Defaults from the schema; neither the constructors nor decode substitute them, so absent
   * values remain null.
   */
  public static final Long DEFAULT_SEQUENCE = 0L;

  public static final Long DEFAULT_IID = 0L;

  public static final MsgType DEFAULT_TYPE = MsgType.TEXT;

  public static final String DEFAULT_BODYVALUE = "";

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Long sequence;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final Long IID;

  @WireField(
      adapter = "core.comn.type.MsgType#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 3
  )
  public final MsgType type;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 4
  )
  public final String bodyValue;

  public ReplyInfo(Long sequence, Long IID, MsgType type, String bodyValue) {
    this(sequence, IID, type, bodyValue, ByteString.EMPTY);
  }

  /**
   * Assigns the values as given; the required-field rule lives only in Builder.build().
   */
  public ReplyInfo(Long sequence, Long IID, MsgType type, String bodyValue,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.sequence = sequence;
    this.IID = IID;
    this.type = type;
    this.bodyValue = bodyValue;
  }

  /**
   * Copies every field and the unknown bytes, giving a builder that can be changed without
   * affecting this immutable instance.
   */
  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.sequence = sequence;
    builder.IID = IID;
    builder.type = type;
    builder.bodyValue = bodyValue;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReplyInfo)) return false;
    ReplyInfo o = (ReplyInfo) other;
    // Required fields are compared with equals directly and bodyValue through Internal.equals so
    // two nulls match; differing unknown bytes make otherwise identical messages unequal.
    return unknownFields().equals(o.unknownFields())
        && sequence.equals(o.sequence)
        && IID.equals(o.IID)
        && type.equals(o.type)
        && Internal.equals(bodyValue, o.bodyValue);
  }

  @Override
  public final int hashCode() {
    // Lazily computed hash of the unknown fields and each field combined with multiplier 37,
    // cached in the inherited hashCode field where 0 means not yet cached.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + sequence.hashCode();
      result = result * 37 + IID.hashCode();
      result = result * 37 + type.hashCode();
      result = result * 37 + (bodyValue != null ? bodyValue.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", sequence=").append(sequence);
    builder.append(", IID=").append(IID);
    builder.append(", type=").append(type);
    if (bodyValue != null) builder.append(", bodyValue=").append(bodyValue);
    // The leading ", " is replaced by the prefix, so sequence 5, IID 9, type TEXT and no body give
    // ReplyInfo{sequence=5, IID=9, type=TEXT}.
    return builder.replace(0, 2, "ReplyInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ReplyInfo, Builder> {
    public Long sequence;

    public Long IID;

    public MsgType type;

    public String bodyValue;

    public Builder() {
    }

    public final Builder sequence(Long sequence) {
      this.sequence = sequence;
      return this;
    }

    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    public final Builder type(MsgType type) {
      this.type = type;
      return this;
    }

    public final Builder bodyValue(String bodyValue) {
      this.bodyValue = bodyValue;
      return this;
    }

    @Override
    public final ReplyInfo build() {
      // The three required fields are checked together so one exception can name every missing
      // one.
      if (sequence == null
          || IID == null
          || type == null) {
        throw Internal.missingRequiredFields(sequence, "sequence",
            IID, "IID",
            type, "type");
      }
      return new ReplyInfo(sequence, IID, type, bodyValue, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ReplyInfo extends ProtoAdapter<ReplyInfo> {
    ProtoAdapter_ReplyInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, ReplyInfo.class);
    }

    @Override
    public final int encodedSize(ReplyInfo value) {
      // sequence is an INT64 varint, so small values take few bytes but a negative one takes ten
      // plus its tag; IID as FIXED64 always takes eight bytes plus a one-byte tag, nine in total.
      return INT64.encodedSizeWithTag(1, value.sequence)
          + FIXED64.encodedSizeWithTag(2, value.IID)
          + MsgType.ADAPTER.encodedSizeWithTag(3, value.type)
          + (value.bodyValue != null ? STRING.encodedSizeWithTag(4, value.bodyValue) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, ReplyInfo value) throws IOException {
      INT64.encodeWithTag(writer, 1, value.sequence);
      FIXED64.encodeWithTag(writer, 2, value.IID);
      MsgType.ADAPTER.encodeWithTag(writer, 3, value.type);
      if (value.bodyValue != null) STRING.encodeWithTag(writer, 4, value.bodyValue);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final ReplyInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.sequence(INT64.decode(reader)); break;
          // Tag 2 is read with FIXED64 to match the fixed 64-bit form encode writes; a varint
          // reader would misread those eight bytes.
          case 2: builder.IID(FIXED64.decode(reader)); break;
          case 3: {
            try {
              // A number MsgType does not know raises EnumConstantNotFoundException; its raw value
              // is kept as an unknown varint under tag 3 for re-encoding, but type stays unset and
              // build() fails unless a later tag 3 supplies a known value.
              builder.type(MsgType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: builder.bodyValue(STRING.decode(reader)); break;
          // Other tags are decoded with the raw adapter for their wire encoding and kept verbatim
          // as unknown fields.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Must be paired with the token from beginMessage to close this message's bounds before the
      // builder is finished.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final ReplyInfo redact(ReplyInfo value) {
      // Only unknown fields are removed; no field is marked redacted, so all four values survive.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
