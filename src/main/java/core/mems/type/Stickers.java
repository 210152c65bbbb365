/*
 * Protocol-buffer message for a page of Sticker entries: a repeated Sticker list at tag 1, a
 * required hasMore flag at tag 2 and an optional iterationToken string at tag 3. Decoding through
 * ADAPTER appends each tag-1 entry to the builder's list, using Sticker.ADAPTER for every element,
 * and build() then insists on hasMore. Encoding writes the fields in tag order, skips a null
 * iterationToken and puts the preserved unknown bytes last. redact strips unknown fields at both
 * levels by running each element through Sticker's own redaction.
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
import java.util.List;

public final class Stickers extends Message<Stickers, Stickers.Builder> {
  public static final ProtoAdapter<Stickers> ADAPTER = new ProtoAdapter_Stickers();

  private static final long serialVersionUID = 0L;

  public static final Boolean DEFAULT_HASMORE = false;

  public static final String DEFAULT_ITERATIONTOKEN = "";

  @WireField(
      adapter = "core.mems.type.Sticker#ADAPTER",
      label = WireField.Label.REPEATED,
      tag = 1
  )
  public final List<Sticker> stickers;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final Boolean hasMore;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 3
  )
  public final String iterationToken;

  public Stickers(List<Sticker> stickers, Boolean hasMore, String iterationToken) {
    this(stickers, hasMore, iterationToken, ByteString.EMPTY);
  }

  public Stickers(List<Sticker> stickers, Boolean hasMore, String iterationToken, ByteString unknown) {
    super(ADAPTER, unknown);
    this.stickers = Internal.immutableCopyOf("stickers", stickers);
    this.hasMore = hasMore;
    this.iterationToken = iterationToken;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets its list from Internal.copyOf rather than this message's list, and redact
    // relies on being able to rewrite builder.stickers element by element.
    builder.stickers = Internal.copyOf("stickers", stickers);
    builder.hasMore = hasMore;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Stickers)) return false;
    Stickers o = (Stickers) other;
    // build() never lets hasMore be null, so it is compared directly. iterationToken may be null
    // and goes through Internal.equals.
    return unknownFields().equals(o.unknownFields())
        && stickers.equals(o.stickers)
        && hasMore.equals(o.hasMore)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + stickers.hashCode();
      result = result * 37 + hasMore.hashCode();
      // A null iterationToken contributes 0, so the hash is defined whether or not the optional
      // field is set.
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty list and a null token are left out of the text. hasMore is always appended, so
    // there is always a leading ", " for replace(0, 2, ...) to turn into "Stickers{".
    if (!stickers.isEmpty()) builder.append(", stickers=").append(stickers);
    builder.append(", hasMore=").append(hasMore);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    return builder.replace(0, 2, "Stickers{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Stickers, Builder> {
    public List<Sticker> stickers;

    public Boolean hasMore;

    public String iterationToken;

    public Builder() {
      // Starts with a mutable list because decode adds stickers to it one at a time instead of
      // calling stickers(List).
      stickers = Internal.newMutableList();
    }

    public Builder stickers(List<Sticker> stickers) {
      // Null elements are refused here. The list itself is then kept by reference, so later
      // changes to it are seen by build() and by decode's appends.
      Internal.checkElementsNotNull(stickers);
      this.stickers = stickers;
      return this;
    }

    public Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    public Builder iterationToken(String iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public Stickers build() {
      // Only hasMore is required; an empty stickers list and a null iterationToken both build
      // without error.
      if (hasMore == null) {
        throw Internal.missingRequiredFields(hasMore, "hasMore");
      }
      return new Stickers(stickers, hasMore, iterationToken, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Stickers extends ProtoAdapter<Stickers> {
    ProtoAdapter_Stickers() {
      super(FieldEncoding.LENGTH_DELIMITED, Stickers.class);
    }

    @Override
    public int encodedSize(Stickers value) {
      // Example: one Sticker "abc" (5 bytes inside) costs 1 key + 1 length + 5 = 7, hasMore costs
      // 2 and a null token 0, giving 9 bytes before unknown fields. An empty list adds nothing.
      return Sticker.ADAPTER.asRepeated().encodedSizeWithTag(1, value.stickers)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore)
          + (value.iterationToken != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Stickers value) throws IOException {
      Sticker.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.stickers);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      if (value.iterationToken != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.iterationToken);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Stickers decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 occurrence appends one Sticker, so list order follows wire order and
          // duplicate entries are kept.
          case 1: builder.stickers.add(Sticker.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.iterationToken(ProtoAdapter.STRING.decode(reader)); break;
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
    public Stickers redact(Stickers value) {
      Builder builder = value.newBuilder();
      // Each element is replaced by its Sticker.ADAPTER redaction, which drops that sticker's own
      // unknown fields.
      Internal.redactElements(builder.stickers, Sticker.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
