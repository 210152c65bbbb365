/*
 * Holds one immutable protobuf message made of a required flag, a required token transport choice
 * and an optional password flag, and converts it to and from wire bytes. Callers fill a Builder,
 * whose build() checks the two required fields and attaches any unknown fields it has collected;
 * newBuilder() goes the other way so a message can be edited. The nested adapter writes tags 1 to
 * 3 in order and then the raw unknown bytes. Its decode feeds the reader into a Builder and ends
 * in build(), so every decoded instance passes the same required-field check.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class VerifFlow extends Message<VerifFlow, VerifFlow.Builder> {
  public static final ProtoAdapter<VerifFlow> ADAPTER = new ProtoAdapter_VerifFlow();

  private static final long serialVersionUID = 0L;

  public static final Boolean DEFAULT_ISREGISTERED = false;

  /**
   * Declared default only; build() never falls back to it, so a Builder with no tokenTransport
   * still throws.
   */
  public static final VerifTokenTrans DEFAULT_TOKENTRANSPORT = VerifTokenTrans.SMS;

  public static final Boolean DEFAULT_HASPASSWORD = false;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean isRegistered;

  @WireField(
      tag = 2,
      adapter = "core.mems.type.VerifTokenTrans#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final VerifTokenTrans tokenTransport;

  /**
   * Optional: null means absent, and encodedSize, encode, equals, hashCode and toString all treat
   * null as not set.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean hasPassword;

  public VerifFlow(Boolean isRegistered, VerifTokenTrans tokenTransport, Boolean hasPassword) {
    this(isRegistered, tokenTransport, hasPassword, ByteString.EMPTY);
  }

  public VerifFlow(Boolean isRegistered, VerifTokenTrans tokenTransport, Boolean hasPassword, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.isRegistered = isRegistered;
    this.tokenTransport = tokenTransport;
    this.hasPassword = hasPassword;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.isRegistered = isRegistered;
    builder.tokenTransport = tokenTransport;
    builder.hasPassword = hasPassword;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof VerifFlow)) return false;
    VerifFlow o = (VerifFlow) other;
    // The required fields use plain equals, relying on build() having rejected null; the optional
    // flag goes through the null-aware Internal.equals.
    return unknownFields().equals(o.unknownFields())
        && isRegistered.equals(o.isRegistered)
        && tokenTransport.equals(o.tokenTransport)
        && Internal.equals(hasPassword, o.hasPassword);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a
    // message whose hash works out to 0 is simply recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + isRegistered.hashCode();
      result = result * 37 + tokenTransport.hashCode();
      result = result * 37 + (hasPassword != null ? hasPassword.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", isRegistered=").append(isRegistered);
    builder.append(", tokenTransport=").append(tokenTransport);
    if (hasPassword != null) builder.append(", hasPassword=").append(hasPassword);
    // Each part starts with ", " and the first two characters are replaced by the prefix, so true,
    // SMS and no password give VerifFlow{isRegistered=true, tokenTransport=SMS}.
    return builder.replace(0, 2, "VerifFlow{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<VerifFlow, Builder> {
    public Boolean isRegistered;

    public VerifTokenTrans tokenTransport;

    public Boolean hasPassword;

    public Builder() {
    }

    public final Builder isRegistered(Boolean isRegistered) {
      this.isRegistered = isRegistered;
      return this;
    }

    public final Builder tokenTransport(VerifTokenTrans tokenTransport) {
      this.tokenTransport = tokenTransport;
      return this;
    }

    public final Builder hasPassword(Boolean hasPassword) {
      this.hasPassword = hasPassword;
      return this;
    }

    @Override
    public final VerifFlow build() {
      // Both required fields must be set; hasPassword may stay null.
      if (isRegistered == null || tokenTransport == null) {
        throw Internal.missingRequiredFields(isRegistered, "isRegistered",
            tokenTransport, "tokenTransport");
      }
      return new VerifFlow(isRegistered, tokenTransport, hasPassword, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_VerifFlow extends ProtoAdapter<VerifFlow> {
    ProtoAdapter_VerifFlow() {
      super(FieldEncoding.LENGTH_DELIMITED, VerifFlow.class);
    }

    @Override
    public final int encodedSize(VerifFlow value) {
      // Must match encode byte for byte, because a length-delimited prefix is computed from it;
      // true, SMS and no password give 2 + 2 + 0 = 4 bytes plus the unknown fields.
      return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.isRegistered)
          + VerifTokenTrans.ADAPTER.encodedSizeWithTag(2, value.tokenTransport)
          + (value.hasPassword != null ? ProtoAdapter.BOOL.encodedSizeWithTag(3, value.hasPassword) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, VerifFlow value) throws IOException {
      ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.isRegistered);
      VerifTokenTrans.ADAPTER.encodeWithTag(writer, 2, value.tokenTransport);
      if (value.hasPassword != null) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.hasPassword);
      // Unknown fields are appended after the known ones, so tags that were read but not
      // understood survive a decode and encode round trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final VerifFlow decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag returns -1 at the end of the message; a tag seen twice overwrites the
      // builder value, so the last one wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.isRegistered(ProtoAdapter.BOOL.decode(reader)); break;
          case 2: {
            try {
              builder.tokenTransport(VerifTokenTrans.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number other than SMS, CALL or APP is kept as an unknown varint;
              // tokenTransport then stays unset, so build() throws unless a known value also
              // arrived.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.hasPassword(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            // Any other tag is read by its wire type and stored raw so it can be written back
            // later.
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
    public final VerifFlow redact(VerifFlow value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are dropped; the three declared fields are kept unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
