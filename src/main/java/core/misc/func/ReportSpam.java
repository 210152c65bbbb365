/*
 * A Wire protobuf message reporting a piece of content. It holds a required SpamType enum at tag
 * 1, a required string id at tag 2 and an optional description at tag 3. Immutable instances come
 * from Builder.build(), which rejects a missing spamType or stringyId. decode fills a Builder and
 * calls build(), so it enforces the same rule. The adapter writes the fields in tag order and then
 * any unknown fields. An enum number this code has no constant for is kept as an unknown varint,
 * so it survives re-encoding.
 */
package core.misc.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.misc.type.SpamType;

import java.io.IOException;

public final class ReportSpam extends Message<ReportSpam, ReportSpam.Builder> {
  public static final ProtoAdapter<ReportSpam> ADAPTER = new ProtoAdapter_ReportSpam();

  private static final long serialVersionUID = 0L;

  /**
   * Neither the builder nor the adapter reads these defaults. An absent description stays null,
   * and an absent required field fails build().
   */
  public static final SpamType DEFAULT_SPAMTYPE = SpamType.SPAM;

  public static final String DEFAULT_STRINGYID = "";

  public static final String DEFAULT_DESCRIPTION = "";

  /**
   * Reason for the report
   */
  @WireField(
      tag = 1,
      adapter = "core.misc.type.SpamType#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SpamType spamType;

  /**
   * StringyID of the reported content
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String stringyId;

  /**
   * Additional details
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String description;

  /**
   * The constructors take the values as given; only build() checks that the required fields are
   * present.
   */
  public ReportSpam(SpamType spamType, String stringyId, String description) {
    this(spamType, stringyId, description, ByteString.EMPTY);
  }

  public ReportSpam(SpamType spamType, String stringyId, String description, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.spamType = spamType;
    this.stringyId = stringyId;
    this.description = description;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.spamType = spamType;
    builder.stringyId = stringyId;
    builder.description = description;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReportSpam)) return false;
    ReportSpam o = (ReportSpam) other;
    // spamType and stringyId are compared without null checks, relying on build() to have filled
    // them. description may be null.
    return unknownFields().equals(o.unknownFields())
        && spamType.equals(o.spamType)
        && stringyId.equals(o.stringyId)
        && Internal.equals(description, o.description);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + spamType.hashCode();
      result = result * 37 + stringyId.hashCode();
      // Only description can be absent, so it alone contributes 0 when null.
      result = result * 37 + (description != null ? description.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", spamType=").append(spamType);
    builder.append(", stringyId=").append(stringyId);
    // The required fields are always printed, and description only when it is set.
    if (description != null) builder.append(", description=").append(description);
    return builder.replace(0, 2, "ReportSpam{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ReportSpam, Builder> {
    public SpamType spamType;

    public String stringyId;

    public String description;

    public final Builder spamType(SpamType spamType) {
      this.spamType = spamType;
      return this;
    }

    public final Builder stringyId(String stringyId) {
      this.stringyId = stringyId;
      return this;
    }

    public final Builder description(String description) {
      this.description = description;
      return this;
    }

    @Override
    public final ReportSpam build() {
      // Both required fields are checked together, so the exception names every one that is
      // missing.
      if (spamType == null
          || stringyId == null) {
        throw Internal.missingRequiredFields(spamType, "spamType",
            stringyId, "stringyId");
      }
      return new ReportSpam(spamType, stringyId, description, super.buildUnknownFields());
    }

  }

  private static final class ProtoAdapter_ReportSpam extends ProtoAdapter<ReportSpam> {
    ProtoAdapter_ReportSpam() {
      super(FieldEncoding.LENGTH_DELIMITED, ReportSpam.class);
    }

    @Override
    public final int encodedSize(ReportSpam value) {
      // Mirrors encode: the required fields are always counted, description only when non-null,
      // then the unknown-field bytes.
      return SpamType.ADAPTER.encodedSizeWithTag(1, value.spamType)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.stringyId)
          + (value.description != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.description) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, ReportSpam value) throws IOException {
      SpamType.ADAPTER.encodeWithTag(writer, 1, value.spamType);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.stringyId);
      if (value.description != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.description);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final ReportSpam decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // An enum number with no SpamType constant is kept as an unknown varint under tag 1
            // instead of failing. spamType then stays unset, so build() still throws unless
            // another tag 1 supplied a known value.
            try {
              builder.spamType(SpamType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // Repeated string tags keep the last value read.
          case 2: builder.stringyId(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.description(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      // Throws here if the input lacked tag 1 or tag 2.
      return builder.build();
    }

    @Override
    public final ReportSpam redact(ReportSpam value) {
      Builder builder = value.newBuilder();
      // Redaction removes only the unknown fields, so description and the id pass through
      // unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
