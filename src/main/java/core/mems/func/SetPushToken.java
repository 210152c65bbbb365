/*
 * Wire protobuf message pairing a required PushTokenType enum at tag 1 with a required token
 * string at tag 2, plus unknown fields. Values pass through the Builder, whose build rejects
 * either field when missing, and newBuilder copies an existing message back into one. The adapter
 * writes the enum, then the string, then the raw unknown bytes. Decoding accepts the tags in any
 * order, keeps unrecognized tags and enum numbers as unknown fields, and finishes with build.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.mems.type.PushTokenType;

import java.io.IOException;

/**
 * Set a push token and its type.
 */
public final class SetPushToken extends Message<SetPushToken, SetPushToken.Builder> {
  public static final ProtoAdapter<SetPushToken> ADAPTER = new ProtoAdapter_SetPushToken();

  private static final long serialVersionUID = 0L;

  /**
   * Exposed as constants only: build throws on a missing field instead of substituting these
   * values.
   */
  public static final PushTokenType DEFAULT_TYPE = PushTokenType.APNS;

  public static final String DEFAULT_TOKEN = "";

  /**
   * The type of the push token.
   */
  @WireField(
      tag = 1,
      adapter = "core.mems.type.PushTokenType#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final PushTokenType type;

  /**
   * The push token.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String token;

  public SetPushToken(PushTokenType type, String token) {
    this(type, token, ByteString.EMPTY);
  }

  public SetPushToken(PushTokenType type, String token, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.type = type;
    this.token = token;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.type = type;
    builder.token = token;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetPushToken)) return false;
    SetPushToken o = (SetPushToken) other;
    return unknownFields().equals(o.unknownFields())
        && type.equals(o.type)
        && token.equals(o.token);
  }

  @Override
  public final int hashCode() {
    // The hash folds unknown fields, then type, then token, multiplying by 37 at each step; it is
    // cached, with zero meaning not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + type.hashCode();
      result = result * 37 + token.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // The leading ", " is replaced by the class prefix; with APNS and token "x" the result is
    // SetPushToken{type=APNS, token=x}.
    return builder.append(", type=").append(type).append(", token=").append(token).replace(0, 2, "SetPushToken{").append('}').toString();
  }

  private static final class ProtoAdapter_SetPushToken extends ProtoAdapter<SetPushToken> {
    ProtoAdapter_SetPushToken() {
      super(FieldEncoding.LENGTH_DELIMITED, SetPushToken.class);
    }

    @Override
    public final int encodedSize(SetPushToken value) {
      // Must agree with encode: the tagged sizes of the enum and the string plus the raw unknown
      // byte count.
      return PushTokenType.ADAPTER.encodedSizeWithTag(1, value.type)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.token)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SetPushToken value) throws IOException {
      PushTokenType.ADAPTER.encodeWithTag(writer, 1, value.type);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.token);
      // Unknown bytes go last and unchanged, so fields this schema does not define survive a round
      // trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SetPushToken decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // This local token is the reader's nesting handle for endMessage, not the push token field.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.type(PushTokenType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number with no PushTokenType constant becomes a VARINT unknown field and
              // leaves type unset, so build throws unless another tag 1 supplies a known type.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // A repeated tag 2 overwrites the earlier value, so the last string read wins.
          case 2: builder.token(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if either required field never arrived with a usable value.
      return builder.build();
    }

    @Override
    public final SetPushToken redact(SetPushToken value) {
      Builder builder = value.newBuilder();
      // Redaction keeps type and token and only clears unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetPushToken, Builder> {
    public PushTokenType type;

    public String token;

    public Builder() {
    }

    /**
     * The type of the push token.
     */
    public final Builder type(PushTokenType type) {
      this.type = type;
      return this;
    }

    /**
     * The push token.
     */
    public final Builder token(String token) {
      this.token = token;
      return this;
    }

    @Override
    public final SetPushToken build() {
      // Both fields must be non-null, and the exception names whichever are missing.
      if (type == null
          || token == null) {
        throw Internal.missingRequiredFields(type, "type",
            token, "token");
      }
      return new SetPushToken(type, token, super.buildUnknownFields());
    }
  }
}
