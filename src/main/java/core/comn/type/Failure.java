/*
 * Carries a status code and an optional description as a protobuf message, and converts it to and
 * from the wire form. Instances come from Builder, whose build() requires the code. The nested
 * adapter sizes, writes and reads fields 1 and 2 in tag order, and keeps any other tags as unknown
 * fields so they survive a decode and re-encode. Equality and the cached hash combine the unknown
 * bytes with both fields.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Failure extends Message<Failure, Failure.Builder> {
  public static final ProtoAdapter<Failure> ADAPTER = new ProtoAdapter_Failure();

  private static final long serialVersionUID = 0L;

  /**
   * build() never reads this default; it rejects a null code instead of filling this value in.
   */
  public static final FailureCode DEFAULT_CODE = FailureCode.NOT_FOUND;

  public static final String DEFAULT_DESCRIPTION = "";

  /**
   * * Status code.
   */
  @WireField(
      tag = 1,
      adapter = "core.comn.type.FailureCode#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final FailureCode code;

  /**
   * * Status description.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String description;

  public Failure(FailureCode code, String description) {
    this(code, description, ByteString.EMPTY);
  }

  public Failure(FailureCode code, String description, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.code = code;
    this.description = description;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.code = code;
    builder.description = description;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Failure)) return false;
    Failure o = (Failure) other;
    // description is compared through Internal.equals because it may be null, while code is
    // compared directly.
    return unknownFields().equals(o.unknownFields())
        && code.equals(o.code)
        && Internal.equals(description, o.description);
  }

  @Override
  public final int hashCode() {
    // The inherited hashCode field caches the result, and 0 means not yet computed, so a hash that
    // really is 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + code.hashCode();
      result = result * 37 + (description != null ? description.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append(", code=").append(code);
    if (description != null) builder.append(", description=").append(description);
    // The leading ", " of the first entry is replaced, so ", code=EXPIRED" becomes
    // "Failure{code=EXPIRED}".
    return builder.replace(0, 2, "Failure{").append('}').toString();
  }

  private static final class ProtoAdapter_Failure extends ProtoAdapter<Failure> {
    ProtoAdapter_Failure() {
      super(FieldEncoding.LENGTH_DELIMITED, Failure.class);
    }

    @Override
    public final int encodedSize(Failure value) {
      int size = 0;
      size += FailureCode.ADAPTER.encodedSizeWithTag(1, value.code);
      // Each present field adds its tag key plus its payload, and a null description adds nothing.
      // encode writes the same fields in the same order.
      if (value.description != null) size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.description);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public final void encode(ProtoWriter writer, Failure value) throws IOException {
      FailureCode.ADAPTER.encodeWithTag(writer, 1, value.code);
      if (value.description != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.description);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Failure decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.code(FailureCode.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A number the enum adapter can't map is kept as a varint unknown field, so the
              // decode doesn't fail here. If no known code follows, build() then throws for the
              // missing code.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // If a tag repeats, the later value overwrites the earlier one, so the last value read
          // wins.
          case 2: builder.description(ProtoAdapter.STRING.decode(reader)); break;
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
    public final Failure redact(Failure value) {
      Builder builder = value.newBuilder();
      // Redaction drops only the unknown fields; code and description are kept as they are.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Failure, Builder> {
    public FailureCode code;

    public String description;

    public Builder() {
    }

    /**
     * * Status code.
     */
    public final Builder code(FailureCode code) {
      this.code = code;
      return this;
    }

    /**
     * * Status description.
     */
    public final Builder description(String description) {
      this.description = description;
      return this;
    }

    @Override
    public final Failure build() {
      // code is required, so build() throws rather than produce a Failure without it, while
      // description may stay null.
      if (code == null) {
        throw Internal.missingRequiredFields(code, "code");
      }
      return new Failure(code, description, super.buildUnknownFields());
    }
  }
}
