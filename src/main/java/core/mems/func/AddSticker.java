/*
 * Defines a Wire protobuf message holding one required Sticker in field 1, plus any fields the
 * decoder did not recognize, kept as raw bytes. Callers build it through Builder, which refuses a
 * missing sticker, and newBuilder turns an instance back into a Builder for edits. ADAPTER sizes,
 * writes and reads the message: encode writes the sticker and then the unknown bytes, while decode
 * fills a Builder tag by tag and ends with build. So input that lacks field 1 fails to decode.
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

import core.mems.type.Sticker;

import java.io.IOException;

public final class AddSticker extends Message<AddSticker, AddSticker.Builder> {
  public static final ProtoAdapter<AddSticker> ADAPTER = new ProtoAdapter_AddSticker();

  private static final long serialVersionUID = 0L;

  /**
   * Required.
   */
  @WireField(
      tag = 1,
      adapter = "core.mems.type.Sticker#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Sticker sticker;

  public AddSticker(Sticker sticker) {
    this(sticker, ByteString.EMPTY);
  }

  public AddSticker(Sticker sticker, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.sticker = sticker;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.sticker = sticker;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AddSticker)) return false;
    AddSticker o = (AddSticker) other;
    return unknownFields().equals(o.unknownFields())
        && sticker.equals(o.sticker);
  }

  @Override
  public final int hashCode() {
    // The cached hash in Message.hashCode starts at 0, which means it has not been computed yet.
    // The result is the unknownFields hash times 37 plus the sticker hash. If that result happens
    // to be 0, it is simply computed again on the next call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + sticker.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", sticker=").append(sticker);
    // The builder starts with ", sticker=", and replacing its first two characters produces
    // "AddSticker{sticker=...", which the closing brace then ends.
    return builder.replace(0, 2, "AddSticker{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AddSticker, Builder> {
    public Sticker sticker;

    /**
     * Required.
     */
    public final Builder sticker(Sticker sticker) {
      this.sticker = sticker;
      return this;
    }

    @Override
    public final AddSticker build() {
      // Decoding also finishes here, so bytes without field 1 raise this error rather than
      // yielding a message with a null sticker.
      if (sticker == null) {throw Internal.missingRequiredFields(sticker, "sticker");}
      return new AddSticker(sticker, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_AddSticker extends ProtoAdapter<AddSticker> {
    ProtoAdapter_AddSticker() {
      super(FieldEncoding.LENGTH_DELIMITED, AddSticker.class);
    }

    @Override
    public final int encodedSize(AddSticker value) {
      // The tag-1 key plus the length prefix plus the sticker body, added to the unknown bytes,
      // must match exactly what encode writes.
      return Sticker.ADAPTER.encodedSizeWithTag(1, value.sticker)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, AddSticker value) throws IOException {
      Sticker.ADAPTER.encodeWithTag(writer, 1, value.sticker);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final AddSticker decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // If field 1 appears more than once, each decode overwrites the last value, so the
            // final occurrence wins.
            builder.sticker(Sticker.ADAPTER.decode(reader));
            break;
          }
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final AddSticker redact(AddSticker value) {
      Builder builder = value.newBuilder();
      builder.sticker = Sticker.ADAPTER.redact(builder.sticker);
      // The result keeps only the redacted sticker and drops every unknown field, so no unparsed
      // data is carried into it.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
