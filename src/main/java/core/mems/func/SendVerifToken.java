/*
 * Wire protobuf message carrying two required strings: a verification receipt at tag 1 and a token
 * at tag 2, plus any unknown fields read off the wire. Instances are immutable, so changes go
 * through newBuilder, which loads both fields and the unknown fields into a Builder, and then
 * build, which rejects a missing field. The nested adapter writes the fields in tag order and then
 * the raw unknown bytes. It decodes by filling a Builder tag by tag, so input lacking either tag
 * fails at build.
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

import java.io.IOException;

public final class SendVerifToken extends Message<SendVerifToken, SendVerifToken.Builder> {
  /**
   * Shared adapter that the constructor hands to the superclass and that all encoding and decoding
   * of this type uses.
   */
  public static final ProtoAdapter<SendVerifToken> ADAPTER = new ProtoAdapter_SendVerifToken();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_VERIFRECEIPT = "";

  public static final String DEFAULT_TOKEN = "";

  /**
   * The verif receipt.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String verifReceipt;

  /**
   * The verification token.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String token;

  public SendVerifToken(String verifReceipt, String token) {
    this(verifReceipt, token, ByteString.EMPTY);
  }

  public SendVerifToken(String verifReceipt, String token, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.verifReceipt = verifReceipt;
    this.token = token;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.verifReceipt = verifReceipt;
    builder.token = token;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SendVerifToken)) return false;
    SendVerifToken o = (SendVerifToken) other;
    return unknownFields().equals(o.unknownFields())
        && verifReceipt.equals(o.verifReceipt)
        && token.equals(o.token);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field, where zero means not yet computed, so a
    // message whose real hash is zero is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + verifReceipt.hashCode();
      result = result * 37 + token.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Each field is prefixed with ", " and the first two characters are then replaced by the class
    // name and brace; for receipt "r" and token "t" the result is SendVerifToken{verifReceipt=r,
    // token=t}.
    return builder.append(", verifReceipt=").append(verifReceipt).append(", token=").append(token).replace(0, 2, "SendVerifToken{").append('}').toString();
  }

  private static final class ProtoAdapter_SendVerifToken extends ProtoAdapter<SendVerifToken> {
    ProtoAdapter_SendVerifToken() {
      super(FieldEncoding.LENGTH_DELIMITED, SendVerifToken.class);
    }

    @Override
    public final int encodedSize(SendVerifToken value) {
      // Must agree with encode: the tagged size of each string plus the raw length of the retained
      // unknown bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.verifReceipt)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.token)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SendVerifToken value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.verifReceipt);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.token);
      // Unknown fields are written back unchanged after the known tags, so fields this schema does
      // not define survive a decode and re-encode.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SendVerifToken decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // This local token is the reader's nesting handle that endMessage needs; it is unrelated to
      // the message's token field.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value, so the last string read for each field
          // wins.
          case 1: builder.verifReceipt(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.token(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the raw adapter for their wire type and kept as
            // unknown fields instead of being dropped.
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
    public final SendVerifToken redact(SendVerifToken value) {
      // Redaction keeps both strings and only discards unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SendVerifToken, Builder> {
    public String verifReceipt;

    public String token;

    public Builder() {
    }

    /**
     * The verif receipt.
     */
    public final Builder verifReceipt(String verifReceipt) {
      this.verifReceipt = verifReceipt;
      return this;
    }

    /**
     * The verification token.
     */
    public final Builder token(String token) {
      this.token = token;
      return this;
    }

    @Override
    public final SendVerifToken build() {
      // Both fields are required, and a null in either throws with the names of the missing
      // fields, so a half-filled builder cannot produce a message.
      if (verifReceipt == null
          || token == null) {
        throw Internal.missingRequiredFields(verifReceipt, "verifReceipt",
            token, "token");
      }
      return new SendVerifToken(verifReceipt, token, super.buildUnknownFields());
    }
  }
}
