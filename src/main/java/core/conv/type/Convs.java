/*
 * Represents one page of a conversation listing: a list of Conv entries, whether more entries
 * remain, the current time and an optional iteration token, with protobuf encoding through Wire.
 * The constructor copies the list into an immutable list, and newBuilder hands out a mutable copy,
 * so edits made through a builder never reach an existing message. Decoding appends each tag-1
 * entry to the builder's list. build() then requires hasMore and currentTime, while the list may
 * be empty and the token may be null.
 */
package core.conv.type;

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

public final class Convs extends Message<Convs, Convs.Builder> {
  public static final ProtoAdapter<Convs> ADAPTER = new ProtoAdapter_Convs();

  private static final long serialVersionUID = 0L;

  public static final Boolean DEFAULT_HASMORE = false;

  public static final Long DEFAULT_CURRENTTIME = 0L;

  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  /**
   * Repeated: each element is written as its own tag-1 entry, so an empty list writes nothing and
   * decodes back to an empty list.
   */
  @WireField(
      tag = 1,
      adapter = "core.conv.type.Conv#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Conv> item;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean hasMore;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long currentTime;

  /**
   * Optional and null when absent; when set, it is written as 8 fixed bytes after its key.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64"
  )
  public final Long iterationToken;

  public Convs(List<Conv> item, Boolean hasMore, Long currentTime, Long iterationToken) {
    this(item, hasMore, currentTime, iterationToken, ByteString.EMPTY);
  }

  public Convs(List<Conv> item, Boolean hasMore, Long currentTime, Long iterationToken, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The immutable copy means later changes to the caller's list cannot alter this message.
    this.item = Internal.immutableCopyOf("item", item);
    this.hasMore = hasMore;
    this.currentTime = currentTime;
    this.iterationToken = iterationToken;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // A mutable copy, so adding to builder.item leaves this message's list untouched.
    builder.item = Internal.copyOf("item", item);
    builder.hasMore = hasMore;
    builder.currentTime = currentTime;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Convs)) return false;
    Convs o = (Convs) other;
    return unknownFields().equals(o.unknownFields())
        && item.equals(o.item)
        && hasMore.equals(o.hasMore)
        && currentTime.equals(o.currentTime)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // List hashing depends on element order, so the same entries in a different order hash
      // differently and are not equal.
      result = result * 37 + item.hashCode();
      result = result * 37 + hasMore.hashCode();
      result = result * 37 + currentTime.hashCode();
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty list is left out, so an empty page prints as, for example, Convs{hasMore=false,
    // currentTime=0}.
    if (!item.isEmpty()) builder.append(", item=").append(item);
    builder.append(", hasMore=").append(hasMore);
    builder.append(", currentTime=").append(currentTime);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    return builder.replace(0, 2, "Convs{").append('}').toString();
  }

  private static final class ProtoAdapter_Convs extends ProtoAdapter<Convs> {
    ProtoAdapter_Convs() {
      super(FieldEncoding.LENGTH_DELIMITED, Convs.class);
    }

    @Override
    public final int encodedSize(Convs value) {
      // asRepeated sizes each element separately as a tag, a length prefix and a body. The total
      // must match encode, including the null check on the token.
      return Conv.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.currentTime)
          + (value.iterationToken != null ? ProtoAdapter.FIXED64.encodedSizeWithTag(4, value.iterationToken):0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Convs value) throws IOException {
      Conv.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.currentTime);
      if (value.iterationToken != null) {
        ProtoAdapter.FIXED64.encodeWithTag(writer, 4, value.iterationToken);
      }
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Convs decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Appends to the list that the Builder constructor created instead of replacing it, so
          // multiple tag-1 entries accumulate in arrival order.
          case 1: builder.item.add(Conv.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.currentTime(ProtoAdapter.INT64.decode(reader)); break;
          case 4 :builder.iterationToken(ProtoAdapter.FIXED64.decode(reader));break;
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
    public final Convs redact(Convs value) {
      Builder builder = value.newBuilder();
      // Redacts each Conv in the builder's copy of the list, which leaves the original message's
      // list unchanged.
      Internal.redactElements(builder.item, Conv.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Convs, Builder> {
    public List<Conv> item;

    public Boolean hasMore;

    public Long currentTime;

    public Long iterationToken;

    public Builder() {
      // Starts with an empty mutable list so that decode can append without a null check.
      item = Internal.newMutableList();
    }

    public final Builder item(List<Conv> item) {
      // Rejects null elements but keeps the caller's list itself, so the caller's later changes
      // show up in the builder until build() copies the list.
      Internal.checkElementsNotNull(item);
      this.item = item;
      return this;
    }

    public final Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    public final Builder currentTime(Long currentTime) {
      this.currentTime = currentTime;
      return this;
    }

    public final Builder iterationToken(Long iterationToken){
      this.iterationToken=iterationToken;
      return this;
    }

    @Override
    public final Convs build() {
      // Only hasMore and currentTime are checked; an empty list and a null token are both valid.
      if (hasMore == null || currentTime == null) {
        throw Internal.missingRequiredFields(hasMore, "hasMore", currentTime, "currentTime");
      }
      return new Convs(item, hasMore, currentTime, iterationToken,buildUnknownFields());
    }
  }
}
