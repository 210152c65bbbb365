/*
 * Holds a list of Subscriber entries together with a required hasMore flag, a required changeSeq
 * and an optional iterationToken, and converts it to and from protobuf through the Wire library.
 * Builder starts with an empty mutable items list, and decode appends to it one record at a time.
 * build then checks the two required scalars and passes the list to the constructor, which stores
 * it through Internal.immutableCopyOf. Encoding writes each item under tag 1, then tags 2 to 4,
 * then unknown fields, and encodedSize follows the same order. Redaction hands each item to
 * Subscriber.ADAPTER.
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

public final class Subscribers extends Message<Subscribers, Subscribers.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<Subscribers> ADAPTER = new ProtoAdapter_Subscribers();

  public static final Boolean DEFAULT_HASMORE = false;

  public static final Integer DEFAULT_CHANGESEQ = 0;

  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  /**
   * Repeated message field, so each Subscriber is written as its own length-delimited tag-1 record
   * and list order is kept on the wire.
   */
  @WireField(
      tag = 1,
      adapter = "core.bord.type.Subscriber#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Subscriber> items;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean hasMore;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer changeSeq;

  /**
   * Optional INT64 varint: 100 encodes as 2 bytes (key plus one value byte), while any negative
   * value needs 11.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long iterationToken;

  public Subscribers(List<Subscriber> items, Boolean hasMore, Integer changeSeq,
      Long iterationToken) {
    this(items, hasMore, changeSeq, iterationToken, ByteString.EMPTY);
  }

  public Subscribers(List<Subscriber> items, Boolean hasMore, Integer changeSeq,
      Long iterationToken, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The constructor stores items through Internal.immutableCopyOf, and newBuilder goes the other
    // way with Internal.copyOf so that a builder can edit its list.
    this.items = Internal.immutableCopyOf("items", items);
    this.hasMore = hasMore;
    this.changeSeq = changeSeq;
    this.iterationToken = iterationToken;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.items = Internal.copyOf("items", items);
    builder.hasMore = hasMore;
    builder.changeSeq = changeSeq;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Subscribers)) return false;
    Subscribers o = (Subscribers) other;
    // List equality depends on order, so the same subscribers in a different order make two
    // messages unequal. iterationToken uses Internal.equals because it may be null.
    return unknownFields().equals(o.unknownFields())
        && items.equals(o.items)
        && hasMore.equals(o.hasMore)
        && changeSeq.equals(o.changeSeq)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + items.hashCode();
      result = result * 37 + hasMore.hashCode();
      result = result * 37 + changeSeq.hashCode();
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty items list is left out, but hasMore is always appended, so the replace below always
    // finds a leading ", ", e.g. "Subscribers{hasMore=false, changeSeq=3}".
    if (!items.isEmpty()) builder.append(", items=").append(items);
    builder.append(", hasMore=").append(hasMore);
    builder.append(", changeSeq=").append(changeSeq);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    return builder.replace(0, 2, "Subscribers{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Subscribers, Builder> {
    public List<Subscriber> items;

    public Boolean hasMore;

    public Integer changeSeq;

    public Long iterationToken;

    public Builder() {
      // Starts with an empty mutable list because decode adds to builder.items directly instead of
      // going through items().
      items = Internal.newMutableList();
    }

    public final Builder items(List<Subscriber> items) {
      // Rejects a list that contains nulls; the given list itself is stored as passed, and the
      // constructor makes its copy at build time.
      Internal.checkElementsNotNull(items);
      this.items = items;
      return this;
    }

    public final Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    public final Builder changeSeq(Integer changeSeq) {
      this.changeSeq = changeSeq;
      return this;
    }

    public final Builder iterationToken(Long iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public final Subscribers build() {
      // Only hasMore and changeSeq are required, so an empty items list and a null iterationToken
      // both build.
      if (hasMore == null
          || changeSeq == null) {
        throw Internal.missingRequiredFields(hasMore, "hasMore",
            changeSeq, "changeSeq");
      }
      return new Subscribers(items, hasMore, changeSeq, iterationToken, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Subscribers extends ProtoAdapter<Subscribers> {
    ProtoAdapter_Subscribers() {
      super(FieldEncoding.LENGTH_DELIMITED, Subscribers.class);
    }

    @Override
    public final int encodedSize(Subscribers value) {
      // Must match encode. Example: two items with hasMore=true, changeSeq=3 and no token give the
      // two item records (each with key, length and body), plus 2 bytes for tag 2 and 2 for tag 3.
      return Subscriber.ADAPTER.asRepeated().encodedSizeWithTag(1, value.items)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, value.changeSeq)
          + (value.iterationToken != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Subscribers value) throws IOException {
      Subscriber.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.items);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.changeSeq);
      if (value.iterationToken != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.iterationToken);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Subscribers decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 record appends one Subscriber, so items keeps wire order; repeated records
          // add up here, unlike the scalar tags, where a later value overwrites.
          case 1: builder.items.add(Subscriber.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.changeSeq(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.iterationToken(ProtoAdapter.INT64.decode(reader)); break;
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
    public final Subscribers redact(Subscribers value) {
      Builder builder = value.newBuilder();
      // Replaces each item with its redacted form from Subscriber.ADAPTER inside the builder's own
      // list, then drops unknown fields; the three scalar fields are kept.
      Internal.redactElements(builder.items, Subscriber.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
