/*
 * Holds an immutable protobuf message of two required strings, a receipt and a country code, and
 * converts it to and from wire bytes. A Builder gathers them, and build() throws if either is
 * null, attaching any unknown fields it has collected. The nested adapter writes tag 1, then tag
 * 2, then the raw unknown bytes. Its decode feeds each tag into a Builder before calling build(),
 * so decoded instances meet the same rule.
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

public final class VerifState extends Message<VerifState, VerifState.Builder> {
  public static final ProtoAdapter<VerifState> ADAPTER = new ProtoAdapter_VerifState();

  private static final long serialVersionUID = 0L;

  /**
   * Declared default only; build() does not fall back to it, so a missing verifReceipt still
   * throws.
   */
  public static final String DEFAULT_VERIFRECEIPT = "";

  public static final String DEFAULT_COUNTRYCODE = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String verifReceipt;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String countryCode;

  public VerifState(String verifReceipt, String countryCode) {
    this(verifReceipt, countryCode, ByteString.EMPTY);
  }

  /**
   * The unknown-field bytes are kept for re-encoding; the shorter constructor supplies
   * ByteString.EMPTY.
   */
  public VerifState(String verifReceipt, String countryCode, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.verifReceipt = verifReceipt;
    this.countryCode = countryCode;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.verifReceipt = verifReceipt;
    builder.countryCode = countryCode;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof VerifState)) return false;
    VerifState o = (VerifState) other;
    // Both strings are compared with plain equals, relying on build() having rejected null.
    return unknownFields().equals(o.unknownFields())
        && verifReceipt.equals(o.verifReceipt)
        && countryCode.equals(o.countryCode);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed; a hash that comes
    // out as 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + verifReceipt.hashCode();
      result = result * 37 + countryCode.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", verifReceipt=").append(verifReceipt);
    builder.append(", countryCode=").append(countryCode);
    // With receipt "r1" and code "US" this gives VerifState{verifReceipt=r1, countryCode=US}.
    return builder.replace(0, 2, "VerifState{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<VerifState, Builder> {
    public String verifReceipt;

    public String countryCode;

    public Builder() {
    }

    public final Builder verifReceipt(String verifReceipt) {
      this.verifReceipt = verifReceipt;
      return this;
    }

    public final Builder countryCode(String countryCode) {
      this.countryCode = countryCode;
      return this;
    }

    @Override
    public final VerifState build() {
      // An empty string passes this check; only null counts as missing.
      if (verifReceipt == null || countryCode == null) {
        throw Internal.missingRequiredFields(verifReceipt, "verifReceipt",
            countryCode, "countryCode");
      }
      return new VerifState(verifReceipt, countryCode, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_VerifState extends ProtoAdapter<VerifState> {
    ProtoAdapter_VerifState() {
      super(FieldEncoding.LENGTH_DELIMITED, VerifState.class);
    }

    @Override
    public final int encodedSize(VerifState value) {
      // Must equal what encode writes; receipt "r1" and code "US" each take 1 tag byte, 1 length
      // byte and 2 data bytes, so 8 bytes plus the unknown fields.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.verifReceipt)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.countryCode)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, VerifState value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.verifReceipt);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.countryCode);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final VerifState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value, so the last one read wins.
          case 1: builder.verifReceipt(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.countryCode(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Other tags are read by their wire type and kept raw so that encode can write them
            // back.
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
    public final VerifState redact(VerifState value) {
      Builder builder = value.newBuilder();
      // Both strings are kept; only the unknown fields are removed.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
