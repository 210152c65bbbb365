/*
 * Stores a required phone-number string, an optional name and an optional 64-bit IID, and
 * serializes them as protobuf through the nested adapter. The Builder gathers fields from decode
 * or from callers, and build() rejects a missing PNO, so every Contact built that way has one.
 * Unrecognized tags are carried as unknown fields and appended after the three known fields when
 * encoded.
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

/**
 * A contact: phone number, name and, when known, the user's IID.
 */
public final class Contact extends Message<Contact, Contact.Builder> {
  public static final ProtoAdapter<Contact> ADAPTER = new ProtoAdapter_Contact();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_PNO = "";

  public static final String DEFAULT_NAME = "";

  public static final Long DEFAULT_IID = 0L;

  /**
   * Required: encode, equals and hashCode use it without a null check.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String PNO;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OPTIONAL
  )
  public final String name;

  /**
   * Written as fixed64, which always takes 8 bytes whatever the value, unlike a varint.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.OPTIONAL
  )
  public final Long IID;

  public Contact(String PNO, String name, Long IID) {
    this(PNO, name, IID, ByteString.EMPTY);
  }

  public Contact(String PNO, String name, Long IID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.PNO = PNO;
    this.name = name;
    this.IID = IID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.PNO = PNO;
    builder.name = name;
    builder.IID = IID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Contact)) return false;
    Contact o = (Contact) other;
    // PNO is compared directly, while name and IID go through Internal.equals so that two nulls
    // match.
    return unknownFields().equals(o.unknownFields())
        && PNO.equals(o.PNO)
        && Internal.equals(name, o.name)
        && Internal.equals(IID, o.IID);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + PNO.hashCode();
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (IID != null ? IID.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // PNO is always shown. For example, PNO "12345" with no name or IID gives
    // "Contact{PNO=12345}".
    builder.append(", PNO=").append(PNO);
    if (name != null) builder.append(", name=").append(name);
    if (IID != null) builder.append(", IID=").append(IID);
    return builder.replace(0, 2, "Contact{").append('}').toString();
  }

  private static final class ProtoAdapter_Contact extends ProtoAdapter<Contact> {
    ProtoAdapter_Contact() {
      super(FieldEncoding.LENGTH_DELIMITED, Contact.class);
    }

    @Override
    public final int encodedSize(Contact value) {
      // PNO always counts: "12345" is 1 tag byte + 1 length byte + 5 bytes = 7. A set IID adds 1 +
      // 8 = 9 bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.PNO)
          + (value.name != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.name) : 0)
          + (value.IID != null ? ProtoAdapter.FIXED64.encodedSizeWithTag(3, value.IID) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Contact value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.PNO);
      if (value.name != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name);
      if (value.IID != null) ProtoAdapter.FIXED64.encodeWithTag(writer, 3, value.IID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Contact decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Later occurrences of a tag replace earlier ones.
          case 1: builder.PNO(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.name(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public final Contact redact(Contact value) {
      Builder builder = value.newBuilder();
      // Redaction removes unknown fields only; PNO, name and IID remain.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Contact, Builder> {
    public String PNO;

    public String name;

    public Long IID;

    public Builder() {
    }

    /**
     * Setters store the value unchecked; the null test for PNO happens only in build().
     */
    public final Builder PNO(String PNO) {
      this.PNO = PNO;
      return this;
    }

    public final Builder name(String name) {
      this.name = name;
      return this;
    }

    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    @Override
    public final Contact build() {
      if (PNO == null) {
        // Thrown when decoded bytes lack tag 1 or when a caller never set PNO.
        throw Internal.missingRequiredFields(PNO, "PNO");
      }
      return new Contact(PNO, name, IID, super.buildUnknownFields());
    }
  }
}
