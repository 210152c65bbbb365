/*
 * Carries a required int64 sequence starting point in field 1 and an optional int32 limit in field
 * 2 for a request message. The Builder's build refuses a missing fromSeq, and decode also goes
 * through build, so any decoded instance has fromSeq set while limit may be null. Encoding always
 * writes field 1, writes field 2 only when present, then appends unknown bytes. equals, hashCode
 * and toString follow the same required/optional split.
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
 * Asks for the inbox messages from a sequence number on.
 */
public final class GetInboxMsgs extends Message<GetInboxMsgs, GetInboxMsgs.Builder> {
  public static final ProtoAdapter<GetInboxMsgs> ADAPTER = new ProtoAdapter_GetInboxMsgs();

  private static final long serialVersionUID = 0L;

  /**
   * Not applied automatically; an absent limit stays null after decoding.
   */
  public static final Long DEFAULT_FROMSEQ = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  /**
   * INT64 encodes as a varint, so small non-negative sequence numbers stay short, while a negative
   * value takes ten bytes.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long fromSeq;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OPTIONAL
  )
  public final Integer limit;

  public GetInboxMsgs(Long fromSeq, Integer limit) {
    this(fromSeq, limit, ByteString.EMPTY);
  }

  public GetInboxMsgs(Long fromSeq, Integer limit, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.fromSeq = fromSeq;
    this.limit = limit;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.fromSeq = fromSeq;
    builder.limit = limit;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetInboxMsgs)) return false;
    GetInboxMsgs o = (GetInboxMsgs) other;
    return unknownFields().equals(o.unknownFields())
        && fromSeq.equals(o.fromSeq)
        && Internal.equals(limit, o.limit);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + fromSeq.hashCode();
      result = result * 37 + (limit != null ? limit.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", fromSeq=").append(fromSeq);
    if (limit != null) builder.append(", limit=").append(limit);
    // Example: fromSeq 100 with limit unset prints "GetInboxMsgs{fromSeq=100}".
    return builder.replace(0, 2, "GetInboxMsgs{").append('}').toString();
  }

  private static final class ProtoAdapter_GetInboxMsgs extends ProtoAdapter<GetInboxMsgs> {
    ProtoAdapter_GetInboxMsgs() {
      super(FieldEncoding.LENGTH_DELIMITED, GetInboxMsgs.class);
    }

    @Override
    public final int encodedSize(GetInboxMsgs value) {
      // Example: fromSeq 100 and limit 20. Field 1 takes 1 key byte plus 1 varint byte, since 100
      // fits in seven bits, and field 2 takes 2 bytes, so 4 in total before unknown bytes.
      return ProtoAdapter.INT64.encodedSizeWithTag(1, value.fromSeq)
          + (value.limit != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.limit) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetInboxMsgs value) throws IOException {
      ProtoAdapter.INT64.encodeWithTag(writer, 1, value.fromSeq);
      if (value.limit != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.limit);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetInboxMsgs decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value, so the last occurrence wins.
          case 1: builder.fromSeq(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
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
    public final GetInboxMsgs redact(GetInboxMsgs value) {
      // Only unknown fields are dropped. fromSeq and limit survive, and build still passes because
      // fromSeq was copied.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetInboxMsgs, Builder> {
    public Long fromSeq;

    public Integer limit;

    public Builder() {
    }

    public final Builder fromSeq(Long fromSeq) {
      this.fromSeq = fromSeq;
      return this;
    }

    public final Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public final GetInboxMsgs build() {
      // Throws the exception Internal.missingRequiredFields builds, which also makes decode fail
      // on input without tag 1.
      if (fromSeq == null) {
        throw Internal.missingRequiredFields(fromSeq, "fromSeq");
      }
      return new GetInboxMsgs(fromSeq, limit, super.buildUnknownFields());
    }
  }
}
