/*
 * Protocol-buffer message with one required string field, stringyID at tag 1, built on Wire's
 * Message base. Instances come from Builder, whose build() rejects a missing stringyID. They are
 * read and written through the shared ADAPTER: decode fills a Builder tag by tag, and encode
 * writes the known field and then any preserved unknown fields. equals and hashCode take in both
 * stringyID and those unknown bytes.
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

public final class Sticker extends Message<Sticker, Sticker.Builder> {
  public static final ProtoAdapter<Sticker> ADAPTER = new ProtoAdapter_Sticker();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_STRINGYID = "";

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final String stringyID;

  public Sticker(String stringyID) {
    this(stringyID, ByteString.EMPTY);
  }

  /**
   * The unknown bytes hold fields this class has no tag for; encode writes them back after
   * stringyID.
   */
  public Sticker(String stringyID, ByteString unknown) {
    super(ADAPTER, unknown);
    this.stringyID = stringyID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.stringyID = stringyID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Sticker)) return false;
    Sticker o = (Sticker) other;
    return unknownFields().equals(o.unknownFields())
        && stringyID.equals(o.stringyID);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a value
    // whose hash really is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + stringyID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", stringyID=").append(stringyID);
    // Replacing the first two characters turns ", stringyID=abc" into "Sticker{stringyID=abc}",
    // which works because stringyID is always appended.
    return builder.replace(0, 2, "Sticker{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Sticker, Builder> {
    public String stringyID;

    public Builder() {
    }

    public Builder stringyID(String stringyID) {
      this.stringyID = stringyID;
      return this;
    }

    @Override
    public Sticker build() {
      if (stringyID == null) {
        throw Internal.missingRequiredFields(stringyID, "stringyID");
      }
      return new Sticker(stringyID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Sticker extends ProtoAdapter<Sticker> {
    ProtoAdapter_Sticker() {
      super(FieldEncoding.LENGTH_DELIMITED, Sticker.class);
    }

    @Override
    public int encodedSize(Sticker value) {
      // For stringyID "abc" this is 1 key byte + 1 length byte + 3 bytes = 5, plus the size of any
      // kept unknown fields.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.stringyID) + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Sticker value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stringyID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Sticker decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 appears twice, the later value overwrites the earlier one.
          case 1: builder.stringyID(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognised tags are read with the raw adapter for their wire type and stored on
            // the builder, which is how encode can write them out again.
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
    public Sticker redact(Sticker value) {
      Builder builder = value.newBuilder();
      // Redaction only removes unknown fields; stringyID is kept as is.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
