/*
 * Immutable protobuf message with four required fields, encoded on the wire under tags 1 to 4.
 * Instances are built through Builder, which rejects any null field, or through the public
 * constructors, which do not check. ADAPTER turns a message into bytes and back. Fields it does
 * not recognise are kept as unknown fields, so a decode followed by an encode keeps them.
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

import core.mems.type.VerifTokenTrans;

import java.io.IOException;

/**
 * Starts verification of a phone number with the receipt from VerifState; the token is sent over the given transport.
 */
public final class EnterVerifFlow extends Message<EnterVerifFlow, EnterVerifFlow.Builder> {
  /**
   * The single adapter that the Message base class uses to encode and decode this type.
   */
  public static final ProtoAdapter<EnterVerifFlow> ADAPTER = new ProtoAdapter_EnterVerifFlow();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_COUNTRYCODE = "";

  public static final String DEFAULT_PHONENUMBER = "";

  public static final String DEFAULT_VERIFRECEIPT = "";

  public static final VerifTokenTrans DEFAULT_TOKENTRANSPORT = VerifTokenTrans.SMS;

  /**
   * The tag numbers are the wire identity of each field; renumbering one breaks compatibility with
   * encoded data.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String countryCode;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String phoneNumber;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String verifReceipt;

  @WireField(
      tag = 4,
      adapter = "core.mems.type.VerifTokenTrans#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final VerifTokenTrans tokenTransport;

  public EnterVerifFlow(String countryCode, String phoneNumber, String verifReceipt, VerifTokenTrans tokenTransport) {
    // Starts with no unknown fields.
    this(countryCode, phoneNumber, verifReceipt, tokenTransport, ByteString.EMPTY);
  }

  public EnterVerifFlow(String countryCode, String phoneNumber, String verifReceipt, VerifTokenTrans tokenTransport, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.countryCode = countryCode;
    this.phoneNumber = phoneNumber;
    this.verifReceipt = verifReceipt;
    this.tokenTransport = tokenTransport;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.countryCode = countryCode;
    builder.phoneNumber = phoneNumber;
    builder.verifReceipt = verifReceipt;
    builder.tokenTransport = tokenTransport;
    // Unknown fields are copied over, so a rebuilt message still carries them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof EnterVerifFlow)) return false;
    EnterVerifFlow o = (EnterVerifFlow) other;
    // Unknown fields count toward equality; each field is dereferenced, so a message made through
    // the constructor with a null field throws NullPointerException here.
    return unknownFields().equals(o.unknownFields())
        && countryCode.equals(o.countryCode)
        && phoneNumber.equals(o.phoneNumber)
        && verifReceipt.equals(o.verifReceipt)
        && tokenTransport.equals(o.tokenTransport);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the base class's hashCode field, with 0 meaning "not computed yet"; a
    // hash that really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + countryCode.hashCode();
      result = result * 37 + phoneNumber.hashCode();
      result = result * 37 + verifReceipt.hashCode();
      result = result * 37 + tokenTransport.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", countryCode=").append(countryCode);
    builder.append(", phoneNumber=").append(phoneNumber);
    builder.append(", verifReceipt=").append(verifReceipt);
    builder.append(", tokenTransport=").append(tokenTransport);
    // Each field adds a leading ", ", and the first one is replaced, giving for example
    // "EnterVerifFlow{countryCode=1, phoneNumber=555, verifReceipt=r, tokenTransport=SMS}".
    return builder.replace(0, 2, "EnterVerifFlow{").append('}').toString();
  }

  private static final class ProtoAdapter_EnterVerifFlow extends ProtoAdapter<EnterVerifFlow> {
    ProtoAdapter_EnterVerifFlow() {
      // Length-delimited, as for any embedded message.
      super(FieldEncoding.LENGTH_DELIMITED, EnterVerifFlow.class);
    }

    @Override
    public final int encodedSize(EnterVerifFlow value) {
      // Must match exactly what encode writes, including the raw unknown-field bytes, because the
      // writer relies on this size as the length prefix.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.countryCode)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.phoneNumber)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.verifReceipt)
          + VerifTokenTrans.ADAPTER.encodedSizeWithTag(4, value.tokenTransport)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, EnterVerifFlow value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.countryCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.phoneNumber);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.verifReceipt);
      VerifTokenTrans.ADAPTER.encodeWithTag(writer, 4, value.tokenTransport);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final EnterVerifFlow decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be passed back to endMessage so the reader stops at this
      // message's end.
      long token = reader.beginMessage();
      // nextTag returns -1 once the message's bytes run out.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.countryCode(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.phoneNumber(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.verifReceipt(ProtoAdapter.STRING.decode(reader)); break;
          case 4: {
            try {
              builder.tokenTransport(VerifTokenTrans.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Any other tag is read with its own wire encoding and stored unchanged in the unknown
            // fields.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if any required tag was absent from the input.
      return builder.build();
    }

    @Override
    public final EnterVerifFlow redact(EnterVerifFlow value) {
      // None of the fields is marked redacted, so only the unknown fields are dropped and all four
      // values stay.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable and public-field builder; the decoder fills it one tag at a time.
   */
  public static final class Builder extends Message.Builder<EnterVerifFlow, Builder> {
    public String countryCode;

    public String phoneNumber;

    public String verifReceipt;

    public VerifTokenTrans tokenTransport;

    public Builder() {
    }

    public final Builder countryCode(String countryCode) {
      this.countryCode = countryCode;
      return this;
    }

    public final Builder phoneNumber(String phoneNumber) {
      this.phoneNumber = phoneNumber;
      return this;
    }

    public final Builder verifReceipt(String verifReceipt) {
      this.verifReceipt = verifReceipt;
      return this;
    }

    public final Builder tokenTransport(VerifTokenTrans tokenTransport) {
      this.tokenTransport = tokenTransport;
      return this;
    }

    @Override
    public final EnterVerifFlow build() {
      // All four fields are required, so any null aborts the build.
      if (countryCode == null
          || phoneNumber == null
          || verifReceipt == null
          || tokenTransport == null) {
        // The thrown exception names each field that is still null.
        throw Internal.missingRequiredFields(countryCode, "countryCode",
            phoneNumber, "phoneNumber",
            verifReceipt, "verifReceipt",
            tokenTransport, "tokenTransport");
      }
      // buildUnknownFields collects the unknown fields added through addUnknownFields or
      // addUnknownField.
      return new EnterVerifFlow(countryCode, phoneNumber, verifReceipt, tokenTransport, super.buildUnknownFields());
    }
  }
}
