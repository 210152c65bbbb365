/*
 * Carries a required limit and two optional 64-bit values, iterationToken and timeFilter, as an
 * immutable Wire protobuf message. Callers fill a Builder and call build, which rejects a missing
 * limit, and newBuilder copies an instance back into a Builder for edits. The nested adapter turns
 * instances into bytes and back. Encode writes tags 1 to 3 and then any unknown fields kept from
 * parsing, and encodedSize must add up to exactly what encode writes. Decode rebuilds through the
 * same Builder, so the required check also guards parsed input.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class RetrieveSubscriptions extends Message<RetrieveSubscriptions, RetrieveSubscriptions.Builder> {

  public static final ProtoAdapter<RetrieveSubscriptions> ADAPTER = new ProtoAdapter_RetrieveSubscriptions();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  public static final Long DEFAULT_TIMEFILTER = 0L;

  /**
   * Required, so build throws when it is unset; that lets equals, hashCode and encode dereference
   * it without a null check.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer limit;

  /**
   * The optional fields may be null. A null field is left out of the encoding, equality treats two
   * nulls as equal, and a null hashes as 0.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long iterationToken;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long timeFilter;

  public RetrieveSubscriptions(Integer limit, Long iterationToken, Long timeFilter) {
    this(limit, iterationToken, timeFilter, ByteString.EMPTY);
  }

  public RetrieveSubscriptions(Integer limit, Long iterationToken, Long timeFilter, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.limit = limit;
    this.iterationToken = iterationToken;
    this.timeFilter = timeFilter;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.limit = limit;
    builder.iterationToken = iterationToken;
    builder.timeFilter = timeFilter;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveSubscriptions)) return false;
    RetrieveSubscriptions o = (RetrieveSubscriptions) other;
    // Unknown fields count toward equality, so two messages with the same known values but
    // different extra tags are not equal.
    return unknownFields().equals(o.unknownFields())
        && this.limit.equals(o.limit)
        && Internal.equals(this.iterationToken, o.iterationToken)
        && Internal.equals(this.timeFilter, o.timeFilter);
  }

  @Override
  public final int hashCode() {
    // hashCode is a field inherited from Message that works as a cache, where 0 means not yet
    // computed; a result that happens to be 0 is just recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + limit.hashCode();
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      result = result * 37 + (timeFilter != null ? timeFilter.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", limit=").append(limit);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    if (timeFilter != null) builder.append(", timeFilter=").append(timeFilter);
    // Each part starts with a two-character separator, and replace swaps the first one for the
    // class prefix. For limit 5 and timeFilter 7 with no token, the result is
    // RetrieveSubscriptions{limit=5, timeFilter=7}.
    return builder.replace(0, 2, "RetrieveSubscriptions{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveSubscriptions extends ProtoAdapter<RetrieveSubscriptions> {
    ProtoAdapter_RetrieveSubscriptions() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveSubscriptions.class);
    }

    @Override
    public final int encodedSize(RetrieveSubscriptions value) {
      // Must equal the bytes encode writes and skip the same null fields. For limit 5 alone, one
      // tag byte plus one varint byte gives 2. A negative limit is sign-extended to a 10-byte
      // varint, giving 11.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.limit)
          + (value.iterationToken != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.iterationToken) : 0)
          + (value.timeFilter != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.timeFilter) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, RetrieveSubscriptions value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.limit);
      if (value.iterationToken != null)ProtoAdapter.INT64.encodeWithTag(writer, 2, value.iterationToken);
      if (value.timeFilter != null)ProtoAdapter.INT64.encodeWithTag(writer, 3, value.timeFilter);
      // Unknown fields kept from decoding are written back unchanged after the known ones.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final RetrieveSubscriptions decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes. A tag seen twice just overwrites
      // the earlier value in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.iterationToken(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.timeFilter(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Tags this class does not know are read with the raw adapter for their wire type and
            // kept, so re-encoding does not drop them.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the span opened by beginMessage with its token; the pair must match for the reader
      // to be left after this message.
      reader.endMessage(token);
      // Throws if tag 1 never appeared, since build requires limit.
      return builder.build();
    }

    @Override
    public final RetrieveSubscriptions redact(RetrieveSubscriptions value) {
      // No field is marked redacted, so only the unknown fields are dropped and all three values
      // survive.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Fields are public and can be set directly or through the chaining setters; nothing is checked
   * until build.
   */
  public static final class Builder extends Message.Builder<RetrieveSubscriptions, Builder> {
    public Integer limit;

    public Long iterationToken;

    public Long timeFilter;

    public Builder() {
    }

    public final Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    public final Builder iterationToken(Long iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    public final Builder timeFilter(Long timeFilter) {
      this.timeFilter = timeFilter;
      return this;
    }

    @Override
    public final RetrieveSubscriptions build() {
      if (limit == null) {
        throw Internal.missingRequiredFields(limit, "limit");
      }
      // buildUnknownFields hands over the bytes collected by addUnknownField or addUnknownFields.
      return new RetrieveSubscriptions(limit, iterationToken, timeFilter, super.buildUnknownFields());
    }
  }
}
