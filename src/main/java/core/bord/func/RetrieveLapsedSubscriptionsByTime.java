/*
 * Holds a request with two required fields, a 32-bit limit and a 64-bit time filter, plus a Wire
 * adapter that serializes it and a builder that assembles it. Decoding gathers tags into a Builder
 * and ends in build(), which rejects input missing either field. Both fields are always written,
 * while unknown tags are kept as raw bytes and written back after them.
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

public final class RetrieveLapsedSubscriptionsByTime extends Message<RetrieveLapsedSubscriptionsByTime, RetrieveLapsedSubscriptionsByTime.Builder> {
  public static final ProtoAdapter<RetrieveLapsedSubscriptionsByTime> ADAPTER = new ProtoAdapter_RetrieveLapsedSubscriptionsByTime();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  /**
   * Declared default for timeFilter; build() still requires the field to be set, so this value is
   * not filled in for an absent tag.
   */
  public static final Long DEFAULT_TIMEFILTER = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer limit;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long timeFilter;

  public RetrieveLapsedSubscriptionsByTime(Integer limit, Long timeFilter) {
    this(limit, timeFilter, ByteString.EMPTY);
  }

  public RetrieveLapsedSubscriptionsByTime(Integer limit, Long timeFilter, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.limit = limit;
    this.timeFilter = timeFilter;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.limit = limit;
    builder.timeFilter = timeFilter;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveLapsedSubscriptionsByTime)) return false;
    RetrieveLapsedSubscriptionsByTime o = (RetrieveLapsedSubscriptionsByTime) other;
    // Compares both required fields with plain equals and relies on build() having made them
    // non-null.
    return unknownFields().equals(o.unknownFields())
        && limit.equals(o.limit)
        && timeFilter.equals(o.timeFilter);
  }

  @Override
  public final int hashCode() {
    // Cached in Message's hashCode field, where 0 means not yet computed. For limit 5, timeFilter
    // 7 and unknown-field hash h, it is (h*37+5)*37+7.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + limit.hashCode();
      result = result * 37 + timeFilter.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", limit=").append(limit);
    // Both fields are always shown, so limit 5 and timeFilter 7 print as
    // "RetrieveLapsedSubscriptionsByTime{limit=5, timeFilter=7}".
    builder.append(", timeFilter=").append(timeFilter);
    // Replace the leading ", " with the class name prefix
    return builder.replace(0, 2, "RetrieveLapsedSubscriptionsByTime{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveLapsedSubscriptionsByTime extends ProtoAdapter<RetrieveLapsedSubscriptionsByTime> {
    ProtoAdapter_RetrieveLapsedSubscriptionsByTime() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveLapsedSubscriptionsByTime.class);
    }

    @Override
    public final int encodedSize(RetrieveLapsedSubscriptionsByTime value) {
      // Both fields are varints after a one-byte tag. timeFilter 7 takes 2 bytes, while a negative
      // value takes 11 because INT64 writes negatives as ten varint bytes.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.limit)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.timeFilter)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, RetrieveLapsedSubscriptionsByTime value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.limit);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timeFilter);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final RetrieveLapsedSubscriptionsByTime decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag returns -1. Fields may arrive in any order, and a later duplicate
      // replaces an earlier one.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.timeFilter(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Unknown tags are decoded with the raw adapter for their encoding and kept so that
            // encode can emit them again.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fails when tag 1 or tag 2 was absent from the input.
      return builder.build();
    }

    @Override
    public final RetrieveLapsedSubscriptionsByTime redact(RetrieveLapsedSubscriptionsByTime value) {
      Builder builder = value.newBuilder();
      // Drops only unknown fields and rebuilds, keeping both field values.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Fields can be set directly or through the chaining setters; requiredness is enforced only in
   * build().
   */
  public static final class Builder extends Message.Builder<RetrieveLapsedSubscriptionsByTime, Builder> {
    public Integer limit;

    public Long timeFilter;

    public Builder() {
    }

    public final Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    public final Builder timeFilter(Long timeFilter) {
      this.timeFilter = timeFilter;
      return this;
    }

    @Override
    public final RetrieveLapsedSubscriptionsByTime build() {
      if (limit == null
          || timeFilter == null) {
        // Internal.missingRequiredFields takes value/name pairs and builds an exception naming
        // those whose value is null.
        throw Internal.missingRequiredFields(limit, "limit",
            timeFilter, "timeFilter");
      }
      return new RetrieveLapsedSubscriptionsByTime(limit, timeFilter, super.buildUnknownFields());
    }
  }
}
