/*
 * Carries a list of SubscriberChange entries with a required hasMore flag and converts it to and
 * from protobuf through the Wire library. decode appends each tag-1 record to the Builder's
 * mutable list and sets hasMore from tag 2. build then checks hasMore, and the constructor stores
 * the list through Internal.immutableCopyOf. Unrecognised tags become unknown fields and are
 * written back after the known ones.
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

public final class SubscribersChanges extends Message<SubscribersChanges, SubscribersChanges.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<SubscribersChanges> ADAPTER = new ProtoAdapter_SubscribersChanges();

  public static final Boolean DEFAULT_HASMORE = false;

  /**
   * Repeated message field: each SubscriberChange is its own tag-1 record on the wire, written and
   * read back in list order.
   */
  @WireField(
      tag = 1,
      adapter = "core.bord.type.SubscriberChange#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<SubscriberChange> items;

  /**
   * Required BOOL varint, which takes two bytes including its key.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean hasMore;

  public SubscribersChanges(List<SubscriberChange> items, Boolean hasMore) {
    this(items, hasMore, ByteString.EMPTY);
  }

  public SubscribersChanges(List<SubscriberChange> items, Boolean hasMore,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // newBuilder later uses Internal.copyOf so that a builder can change its list without touching
    // this one.
    this.items = Internal.immutableCopyOf("items", items);
    this.hasMore = hasMore;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.items = Internal.copyOf("items", items);
    builder.hasMore = hasMore;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SubscribersChanges)) return false;
    SubscribersChanges o = (SubscribersChanges) other;
    // The comparison depends on list order and includes unknown fields, so matching items in a
    // different order are unequal.
    return unknownFields().equals(o.unknownFields())
        && items.equals(o.items)
        && hasMore.equals(o.hasMore);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + items.hashCode();
      result = result * 37 + hasMore.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // With no items only hasMore is printed, e.g. "SubscribersChanges{hasMore=true}"; hasMore
    // always supplies the ", " that the replace removes.
    if (!items.isEmpty()) builder.append(", items=").append(items);
    builder.append(", hasMore=").append(hasMore);
    return builder.replace(0, 2, "SubscribersChanges{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SubscribersChanges, Builder> {
    public List<SubscriberChange> items;

    public Boolean hasMore;

    public Builder() {
      // decode calls add on this list directly, so it must start as an empty mutable list.
      items = Internal.newMutableList();
    }

    public final Builder items(List<SubscriberChange> items) {
      // Rejects a list that contains nulls; the list is stored as passed until build.
      Internal.checkElementsNotNull(items);
      this.items = items;
      return this;
    }

    public final Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    @Override
    public final SubscribersChanges build() {
      // hasMore is the only required field, so an empty items list still builds.
      if (hasMore == null) {
        throw Internal.missingRequiredFields(hasMore, "hasMore");
      }
      return new SubscribersChanges(items, hasMore, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SubscribersChanges extends ProtoAdapter<SubscribersChanges> {
    ProtoAdapter_SubscribersChanges() {
      super(FieldEncoding.LENGTH_DELIMITED, SubscribersChanges.class);
    }

    @Override
    public final int encodedSize(SubscribersChanges value) {
      // Example: with no items and hasMore=false, the message body is 2 bytes, the tag-2 key and a
      // zero varint, since an empty repeated field adds nothing.
      return SubscriberChange.ADAPTER.asRepeated().encodedSizeWithTag(1, value.items)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SubscribersChanges value) throws IOException {
      SubscriberChange.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.items);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SubscribersChanges decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Repeated tag-1 records add up in arrival order, while a repeated tag 2 overwrites
          // hasMore.
          case 1: builder.items.add(SubscriberChange.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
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
    public final SubscribersChanges redact(SubscribersChanges value) {
      Builder builder = value.newBuilder();
      // Replaces each change with SubscriberChange.ADAPTER's redacted form in the builder's list
      // copy, then drops unknown fields; hasMore is kept.
      Internal.redactElements(builder.items, SubscriberChange.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
