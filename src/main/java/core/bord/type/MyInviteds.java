/*
 * Holds one page of MyInvited entries as an immutable Wire protobuf message: a repeated item list
 * under tag 1, a required hasMore flag under tag 2 and an optional int64 iterationToken under tag
 * 3. Values come from Builder, whose build rejects a missing hasMore, or from the nested adapter,
 * which fills a Builder tag by tag and then calls build. Encoding writes the known fields in tag
 * order and then any unknown fields kept from decoding, so bytes the schema does not name survive
 * a decode and re-encode. Equality and the cached hash cover the same fields plus those unknown
 * bytes.
 */
package core.bord.type;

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

public final class MyInviteds extends Message<MyInviteds, MyInviteds.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * The single adapter instance, handed to every constructed message as its codec and used by
   * callers to encode and decode this type.
   */
  public static final ProtoAdapter<MyInviteds> ADAPTER = new ProtoAdapter_MyInviteds();

  /**
   * Schema default for iterationToken; nothing here applies it, so an absent token stays null
   * rather than becoming 0.
   */
  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  public static final Boolean DEFAULT_HASMORE = false;

  @WireField(
      tag = 1,
      adapter = "core.bord.type.MyInvited#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<MyInvited> items;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean hasMore;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long iterationToken;

  public MyInviteds(List<MyInvited> items, Boolean hasMore, Long iterationToken) {
    this(items, hasMore, iterationToken, ByteString.EMPTY);
  }

  public MyInviteds(List<MyInvited> items, Boolean hasMore, Long iterationToken,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The list is copied into an immutable one, so later changes to the caller's list or a
    // Builder's list do not reach this message.
    this.items = Internal.immutableCopyOf("items", items);
    this.hasMore = hasMore;
    this.iterationToken = iterationToken;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // Copied back into a mutable list so that edits made on the builder leave this message's
    // immutable list untouched.
    builder.items = Internal.copyOf("items", items);
    builder.hasMore = hasMore;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MyInviteds)) return false;
    MyInviteds o = (MyInviteds) other;
    return unknownFields().equals(o.unknownFields())
        && items.equals(o.items)
        && hasMore.equals(o.hasMore)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a hash
    // that really comes out 0 is just recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + items.hashCode();
      result = result * 37 + hasMore.hashCode();
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each part starts with a comma and space, and the final replace swaps those first two
    // characters for the class prefix; with no items, hasMore true and token 5 the result is
    // MyInviteds{hasMore=true, iterationToken=5}.
    StringBuilder builder = new StringBuilder();
    if (!items.isEmpty()) builder.append(", items=").append(items);
    builder.append(", hasMore=").append(hasMore);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    return builder.replace(0, 2, "MyInviteds{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MyInviteds, Builder> {
    public List<MyInvited> items;

    public Boolean hasMore;

    public Long iterationToken;

    public Builder() {
      items = Internal.newMutableList();
    }

    public Builder items(List<MyInvited> items) {
      // Null elements are rejected here, but the list itself is kept by reference until build
      // copies it.
      Internal.checkElementsNotNull(items);
      this.items = items;
      return this;
    }

    public Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    public Builder iterationToken(Long iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public MyInviteds build() {
      // Only hasMore is required; items may be empty and iterationToken may stay null.
      if (hasMore == null) {
        throw Internal.missingRequiredFields(hasMore, "hasMore");
      }
      return new MyInviteds(items, hasMore, iterationToken, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MyInviteds extends ProtoAdapter<MyInviteds> {
    ProtoAdapter_MyInviteds() {
      super(FieldEncoding.LENGTH_DELIMITED, MyInviteds.class);
    }

    @Override
    public int encodedSize(MyInviteds value) {
      // Must count exactly the bytes encode writes: the repeated adapter sizes every item with its
      // own tag, and a null token adds nothing.
      return MyInvited.ADAPTER.asRepeated().encodedSizeWithTag(1, value.items)
          + BOOL.encodedSizeWithTag(2, value.hasMore)
          + (value.iterationToken != null ? INT64.encodedSizeWithTag(3, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MyInviteds value) throws IOException {
      // Each item becomes its own tag-1 length-delimited record, and an empty list writes nothing.
      MyInvited.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.items);
      BOOL.encodeWithTag(writer, 2, value.hasMore);
      if (value.iterationToken != null) INT64.encodeWithTag(writer, 3, value.iterationToken);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MyInviteds decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token returned by beginMessage must be passed to endMessage to close this nested
      // message's bounds.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag-1 record appends, so items keep their wire order; a scalar tag seen twice
          // keeps its last value.
          case 1: builder.items.add(MyInvited.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(BOOL.decode(reader)); break;
          case 3: builder.iterationToken(INT64.decode(reader)); break;
          default: {
            // Unrecognised tags are read in their raw wire encoding and stored, so re-encoding
            // emits them again after the known fields.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when the input had no tag 2, because build requires hasMore.
      return builder.build();
    }

    @Override
    public MyInviteds redact(MyInviteds value) {
      Builder builder = value.newBuilder();
      // Nested items are redacted through their own adapter, and unknown fields are dropped as
      // well.
      Internal.redactElements(builder.items, MyInvited.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
