/*
 * Defines a Wire protobuf message with a single required Sticker in field 1, keeping any
 * unrecognized fields as raw bytes for re-encoding. Builder gathers the sticker and rejects a null
 * one at build, and newBuilder copies an instance's values back into a Builder. ADAPTER writes the
 * sticker entry followed by the unknown bytes, and it reads entries until the reader reports the
 * end. Any unknown tags are stored rather than discarded. redact returns a copy with the sticker
 * redacted and the unknown fields cleared.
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

public final class DelSticker extends Message<DelSticker, DelSticker.Builder> {
  public static final ProtoAdapter<DelSticker> ADAPTER = new ProtoAdapter_DelSticker();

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

  public DelSticker(Sticker sticker) {
    this(sticker, ByteString.EMPTY);
  }

  public DelSticker(Sticker sticker, ByteString unknownFields) {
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
    if (!(other instanceof DelSticker)) return false;
    DelSticker o = (DelSticker) other;
    return unknownFields().equals(o.unknownFields())
        && sticker.equals(o.sticker);
  }

  @Override
  public final int hashCode() {
    // The hash is computed lazily into the inherited hashCode field, where 0 means not yet
    // computed: the unknownFields hash times 37, plus the sticker hash.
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
    // The first two characters of ", sticker=" are replaced, which gives
    // "DelSticker{sticker=...}".
    return builder.replace(0, 2, "DelSticker{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<DelSticker, Builder> {
    public Sticker sticker;

    /**
     * Required.
     */
    public final Builder sticker(Sticker sticker) {
      this.sticker = sticker;
      return this;
    }

    @Override
    public final DelSticker build() {
      // Because decode ends by calling build, encoded input missing field 1 throws this exception
      // instead of producing a message.
      if (sticker == null) {throw Internal.missingRequiredFields(sticker, "sticker");}
      return new DelSticker(sticker, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_DelSticker extends ProtoAdapter<DelSticker> {
    ProtoAdapter_DelSticker() {
      super(FieldEncoding.LENGTH_DELIMITED, DelSticker.class);
    }

    @Override
    public final int encodedSize(DelSticker value) {
      // This must stay in step with encode, since the writer relies on sizes for length-delimited
      // output.
      return Sticker.ADAPTER.encodedSizeWithTag(1, value.sticker)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, DelSticker value) throws IOException {
      Sticker.ADAPTER.encodeWithTag(writer, 1, value.sticker);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final DelSticker decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // A repeated field 1 overwrites the earlier value, so only the last sticker read is
            // kept.
            builder.sticker(Sticker.ADAPTER.decode(reader));
            break;
          }
          default: {
            // The tag's wire encoding is peeked so its raw value can be read and kept, which lets
            // it survive a later re-encode.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      // This closes the message scope opened by beginMessage, using the saved token.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final DelSticker redact(DelSticker value) {
      Builder builder = value.newBuilder();
      builder.sticker = Sticker.ADAPTER.redact(builder.sticker);
      // Unknown fields are cleared so that the redacted copy carries only the redacted sticker.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
