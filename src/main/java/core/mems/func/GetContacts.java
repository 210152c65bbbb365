/*
 * Holds two optional paging parameters for a request message: an int32 limit in field 1 and a
 * fixed64 contact id in field 2. Either may be null, and every method allows for that. The adapter
 * sizes and writes only non-null fields before the unknown bytes, equals uses a null-tolerant
 * comparison, and toString prints only present fields. Decoding fills a Builder tag by tag and
 * keeps unrecognised tags as unknown fields; build performs no validation.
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

/**
 * Asks for a page of the account's contacts, after the given contact IID.
 */
public final class GetContacts extends Message<GetContacts, GetContacts.Builder> {
  public static final ProtoAdapter<GetContacts> ADAPTER = new ProtoAdapter_GetContacts();

  private static final long serialVersionUID = 0L;

  /**
   * Decode and build never fill in these defaults. An absent field stays null, and the caller
   * decides what null means.
   */
  public static final Integer DEFAULT_LIMIT = 0;

  public static final Long DEFAULT_AFTERCONTACTIID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OPTIONAL
  )
  public final Integer limit;

  /**
   * FIXED64 always takes eight bytes on the wire whatever the value, unlike the varint used for
   * limit.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.OPTIONAL
  )
  public final Long afterContactIID;

  public GetContacts(Integer limit, Long afterContactIID) {
    this(limit, afterContactIID, ByteString.EMPTY);
  }

  public GetContacts(Integer limit, Long afterContactIID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.limit = limit;
    this.afterContactIID = afterContactIID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.limit = limit;
    builder.afterContactIID = afterContactIID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetContacts)) return false;
    GetContacts o = (GetContacts) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(limit, o.limit)
        && Internal.equals(afterContactIID, o.afterContactIID);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Null fields contribute 0, so a message with both fields unset hashes to its unknown
      // fields' hash times 1369 (37 squared).
      result = result * 37 + (limit != null ? limit.hashCode() : 0);
      result = result * 37 + (afterContactIID != null ? afterContactIID.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (limit != null) builder.append(", limit=").append(limit);
    if (afterContactIID != null) builder.append(", afterContactIID=").append(afterContactIID);
    // With both fields null the buffer is empty. replace clamps the end to the length, so the
    // result is "GetContacts{}".
    return builder.replace(0, 2, "GetContacts{").append('}').toString();
  }

  private static final class ProtoAdapter_GetContacts extends ProtoAdapter<GetContacts> {
    ProtoAdapter_GetContacts() {
      super(FieldEncoding.LENGTH_DELIMITED, GetContacts.class);
    }

    @Override
    public final int encodedSize(GetContacts value) {
      // Example: limit 50 and afterContactIID 7 give 2 bytes for field 1 (key plus one varint
      // byte) and 9 for field 2 (key plus eight fixed bytes). That is 11 in total before unknown
      // bytes.
      return (value.limit != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.limit) : 0)
          + (value.afterContactIID != null ? ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.afterContactIID) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetContacts value) throws IOException {
      if (value.limit != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.limit);
      if (value.afterContactIID != null) ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.afterContactIID);
      // Unknown fields go last, after the known ones, so a decoded message re-encodes with its
      // extra fields preserved.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetContacts decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order. A repeated tag overwrites the earlier value, so the last
      // one wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.afterContactIID(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public final GetContacts redact(GetContacts value) {
      // Keeps limit and afterContactIID and removes only unknown fields, since neither field is
      // marked redacted.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetContacts, Builder> {
    public Integer limit;

    public Long afterContactIID;

    public Builder() {
    }

    public final Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    public final Builder afterContactIID(Long afterContactIID) {
      this.afterContactIID = afterContactIID;
      return this;
    }

    @Override
    public final GetContacts build() {
      return new GetContacts(limit, afterContactIID, super.buildUnknownFields());
    }
  }
}
