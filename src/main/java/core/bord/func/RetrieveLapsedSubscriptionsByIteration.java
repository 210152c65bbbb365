/*
 * Holds a request with a required 32-bit limit and an optional 64-bit iteration token, with a Wire
 * adapter that turns it into protobuf bytes and back and a builder that assembles it. Decoding
 * fills a Builder tag by tag and ends in build(), which rejects input without limit. Unknown tags
 * are kept as raw bytes: they pass through newBuilder, encode writes them back, and they count in
 * equals and hashCode.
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

public final class RetrieveLapsedSubscriptionsByIteration extends Message<RetrieveLapsedSubscriptionsByIteration, RetrieveLapsedSubscriptionsByIteration.Builder> {
  public static final ProtoAdapter<RetrieveLapsedSubscriptionsByIteration> ADAPTER = new ProtoAdapter_RetrieveLapsedSubscriptionsByIteration();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  /**
   * Declared default for tag 2; decode does not apply it, so an absent token stays null.
   */
  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer limit;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long iterationToken;

  public RetrieveLapsedSubscriptionsByIteration(Integer limit, Long iterationToken) {
    this(limit, iterationToken, ByteString.EMPTY);
  }

  public RetrieveLapsedSubscriptionsByIteration(Integer limit, Long iterationToken, ByteString unknownFields) {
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
    if (!(other instanceof RetrieveLapsedSubscriptionsByIteration)) return false;
    RetrieveLapsedSubscriptionsByIteration o = (RetrieveLapsedSubscriptionsByIteration) other;
    // Assumes limit is non-null, as build() ensures; the optional token goes through
    // Internal.equals, so two null tokens compare equal.
    return unknownFields().equals(o.unknownFields())
        && limit.equals(o.limit)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public final int hashCode() {
    // Message's hashCode field caches the result, and 0 means it is not yet computed. With an
    // unknown-field hash h, limit 10 and no token, the result is (h*37+10)*37+0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + limit.hashCode();
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Each field is written with a leading comma, so limit 10 and no token give ", limit=10",
    // which becomes "RetrieveLapsedSubscriptionsByIteration{limit=10}".
    builder.append(", limit=").append(limit);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    // Replace the leading ", " with the class name prefix
    return builder.replace(0, 2, "RetrieveLapsedSubscriptionsByIteration{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveLapsedSubscriptionsByIteration extends ProtoAdapter<RetrieveLapsedSubscriptionsByIteration> {
    ProtoAdapter_RetrieveLapsedSubscriptionsByIteration() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveLapsedSubscriptionsByIteration.class);
    }

    @Override
    public final int encodedSize(RetrieveLapsedSubscriptionsByIteration value) {
      // Limit costs a tag byte plus its varint, so 10 takes 2 bytes and 300 takes 3. The token
      // counts only when non-null, and unknown fields add their raw length.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.limit)
          + (value.iterationToken != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, RetrieveLapsedSubscriptionsByIteration value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.limit);
      if (value.iterationToken != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.iterationToken);
      // Unknown fields go after the known ones, so a decode followed by an encode keeps tags this
      // class does not define.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final RetrieveLapsedSubscriptionsByIteration decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 when this message's bytes are used up; a repeated tag overwrites the
      // earlier value because the setters just assign.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.iterationToken(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the adapter for their wire encoding and stored with
            // that encoding, so they can be written back unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if tag 1 never appeared, so a payload that lacks limit fails here instead of
      // producing a partial message.
      return builder.build();
    }

    @Override
    public final RetrieveLapsedSubscriptionsByIteration redact(RetrieveLapsedSubscriptionsByIteration value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are dropped; limit and iterationToken are kept as they are.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RetrieveLapsedSubscriptionsByIteration, Builder> {
    public Integer limit;

    public Long iterationToken;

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

    @Override
    public final RetrieveLapsedSubscriptionsByIteration build() {
      if (limit == null) {
        throw Internal.missingRequiredFields(limit, "limit");
      }
      // iterationToken may be null and stays null in the message.
      return new RetrieveLapsedSubscriptionsByIteration(limit, iterationToken, super.buildUnknownFields());
    }
  }
}
