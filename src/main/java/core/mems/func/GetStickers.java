/*
 * Holds two optional paging parameters for a request message: an int32 limit in field 1 and a
 * string token in field 2. Both may be null, so the adapter sizes and writes only the fields that
 * are present, followed by the unknown bytes. equals compares with null tolerance and toString
 * prints only what is set. Decoding fills a Builder by tag and keeps other tags as unknown fields;
 * build adds no checks.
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
 * Asks for a page of the account's stickers; the token continues a previous page.
 */
public final class GetStickers extends Message<GetStickers, GetStickers.Builder> {
  public static final ProtoAdapter<GetStickers> ADAPTER = new ProtoAdapter_GetStickers();

  private static final long serialVersionUID = 0L;

  /**
   * Decode and build never fill in these defaults. An absent field stays null, and equals treats
   * null as different from any set value.
   */
  public static final Integer DEFAULT_LIMIT = 0;

  public static final String DEFAULT_ITERATIONTOKEN = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OPTIONAL
  )
  public final Integer limit;

  /**
   * STRING is length-delimited UTF-8, so the encoded size depends on the token's byte length, not
   * its character count.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OPTIONAL
  )
  public final String iterationToken;

  public GetStickers(Integer limit, String iterationToken) {
    this(limit, iterationToken, ByteString.EMPTY);
  }

  public GetStickers(Integer limit, String iterationToken, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.limit = limit;
    this.iterationToken = iterationToken;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.limit = limit;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetStickers)) return false;
    GetStickers o = (GetStickers) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(limit, o.limit)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field; 0 means not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (limit != null ? limit.hashCode() : 0);
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (limit != null) builder.append(", limit=").append(limit);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    // With both fields null the buffer is empty and replace just inserts the prefix, giving
    // "GetStickers{}".
    return builder.replace(0, 2, "GetStickers{").append('}').toString();
  }

  private static final class ProtoAdapter_GetStickers extends ProtoAdapter<GetStickers> {
    ProtoAdapter_GetStickers() {
      super(FieldEncoding.LENGTH_DELIMITED, GetStickers.class);
    }

    @Override
    public final int encodedSize(GetStickers value) {
      // Example: limit 10 and a 5-byte ASCII token. Field 1 takes 2 bytes, and field 2 takes 1 key
      // + 1 length + 5 data = 7, so 9 in total before unknown bytes.
      return (value.limit != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.limit) : 0)
          + (value.iterationToken != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetStickers value) throws IOException {
      if (value.limit != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.limit);
      if (value.iterationToken != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.iterationToken);
      // Unknown bytes are appended after the known fields, so tags this code does not read survive
      // a decode and re-encode.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetStickers decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          // A repeated tag 2 replaces the earlier token, so the last one wins.
          case 2: builder.iterationToken(ProtoAdapter.STRING.decode(reader)); break;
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
    public final GetStickers redact(GetStickers value) {
      // Keeps limit and iterationToken and removes only unknown fields, since neither field is
      // marked redacted.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetStickers, Builder> {
    public Integer limit;

    public String iterationToken;

    public Builder() {
    }

    public final Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    public final Builder iterationToken(String iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public final GetStickers build() {
      // No validation happens here, so a message with both fields null is allowed.
      return new GetStickers(limit, iterationToken, super.buildUnknownFields());
    }
  }
}
