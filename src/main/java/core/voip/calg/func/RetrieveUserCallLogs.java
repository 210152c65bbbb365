/*
 * Holds three required values in an immutable Wire message: lessThan and til as FIXED64 under tags
 * 1 and 2, and limit as a varint INT32 under tag 3. A Builder gathers them, either from the
 * setters or from ADAPTER.decode. build() refuses to produce a message unless all three are set.
 * Encoding writes tags 1, 2 and 3 in that order, followed by any unknown fields carried over from
 * decoding.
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

public final class RetrieveUserCallLogs extends Message<RetrieveUserCallLogs, RetrieveUserCallLogs.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<RetrieveUserCallLogs> ADAPTER = new ProtoAdapter_RetrieveUserCallLogs();

  public static final Long DEFAULT_LESSTHAN = 0L;

  public static final Long DEFAULT_TIL = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long lessThan;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long til;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer limit;

  public RetrieveUserCallLogs(Long lessThan, Long til, Integer limit) {
    this(lessThan, til, limit, ByteString.EMPTY);
  }

  /**
   * Stores the values as given; the null checks happen only in Builder.build().
   */
  public RetrieveUserCallLogs(Long lessThan, Long til, Integer limit, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.lessThan = lessThan;
    this.til = til;
    this.limit = limit;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.lessThan = lessThan;
    builder.til = til;
    builder.limit = limit;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveUserCallLogs)) return false;
    RetrieveUserCallLogs o = (RetrieveUserCallLogs) other;
    return unknownFields().equals(o.unknownFields())
        && lessThan.equals(o.lessThan)
        && til.equals(o.til)
        && limit.equals(o.limit);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each field is folded into the running value with a multiplier of 37, so reordering these
      // lines changes the hash.
      result = result * 37 + lessThan.hashCode();
      result = result * 37 + til.hashCode();
      result = result * 37 + limit.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", lessThan=").append(lessThan);
    builder.append(", til=").append(til);
    builder.append(", limit=").append(limit);
    // For example, lessThan 100, til 10 and limit 20 give "RetrieveUserCallLogs{lessThan=100,
    // til=10, limit=20}".
    return builder.replace(0, 2, "RetrieveUserCallLogs{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveUserCallLogs extends ProtoAdapter<RetrieveUserCallLogs> {
    ProtoAdapter_RetrieveUserCallLogs() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveUserCallLogs.class);
    }

    @Override
    public final int encodedSize(RetrieveUserCallLogs value) {
      // Tags 1 and 2 cost nine bytes each regardless of value. limit is a varint, so limit 20
      // costs two bytes (key and value), and the whole message takes 20 bytes without unknown
      // fields. A negative limit is sign-extended and takes ten value bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.lessThan)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.til)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, value.limit)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, RetrieveUserCallLogs value) throws IOException {
      // The writes must cover the same fields as encodedSize, or a length prefix computed from the
      // size would not match the bytes written.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.lessThan);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.til);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.limit);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final RetrieveUserCallLogs decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order. Each setter overwrites, so when a tag repeats, its last
      // value wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.lessThan(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.til(ProtoAdapter.FIXED64.decode(reader)); break;
          case 3: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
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
    public final RetrieveUserCallLogs redact(RetrieveUserCallLogs value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are removed; the three declared values are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RetrieveUserCallLogs, Builder> {
    public Long lessThan;

    public Long til;

    public Integer limit;

    public final Builder lessThan(Long lessThan) {
      this.lessThan = lessThan;
      return this;
    }

    public final Builder til(Long til) {
      this.til = til;
      return this;
    }

    public final Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public final RetrieveUserCallLogs build() {
      // If any field is absent, one exception names each missing field, so a decoded message
      // lacking even one tag fails here.
      if (lessThan == null
          || til == null
          || limit == null) {
        throw Internal.missingRequiredFields(lessThan, "lessThan",
            til, "til",
            limit, "limit");
      }
      return new RetrieveUserCallLogs(lessThan, til, limit, super.buildUnknownFields());
    }
  }
}
