/*
 * Immutable protobuf message for a page of subscriptions, made of a repeated list of Subscription
 * items, a required hasMore flag, a required currentTime and an optional iterationToken. Builder
 * collects the values, and build() rejects a missing hasMore or currentTime while allowing an
 * empty item list and a null iterationToken. The nested adapter, exposed as ADAPTER, encodes the
 * items one by one under tag 1 and skips tag 4 when iterationToken is null. It decodes by
 * appending each tag-1 message to the builder's list, and it redacts each item through
 * Subscription.ADAPTER.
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

public final class Subscriptions extends Message<Subscriptions, Subscriptions.Builder> {
  public static final ProtoAdapter<Subscriptions> ADAPTER = new ProtoAdapter_Subscriptions();

  /**
   * Schema defaults; build() does not apply them, so hasMore and currentTime must be set
   * explicitly.
   */
  public static final Boolean DEFAULT_HASMORE = false;

  public static final Long DEFAULT_CURRENTTIME = 0L;

  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.bord.type.Subscription#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Subscription> items;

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
   * Optional FIXED64 field: when present it costs 9 bytes, one tag byte plus eight value bytes,
   * whatever its magnitude; null means the field is absent.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64"
  )
  public final Long iterationToken;

  public Subscriptions(List<Subscription> items, Boolean hasMore, Long currentTime,
      Long iterationToken) {
    this(items, hasMore, currentTime, iterationToken, ByteString.EMPTY);
  }

  public Subscriptions(List<Subscription> items, Boolean hasMore, Long currentTime,
      Long iterationToken, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Stored as an immutable copy, so later changes to the list handed in, including the builder's
    // own list, do not reach this message.
    this.items = Internal.immutableCopyOf("items", items);
    this.hasMore = hasMore;
    this.currentTime = currentTime;
    this.iterationToken = iterationToken;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets a mutable copy, so adding items or redacting them in place leaves this
    // message's list untouched.
    builder.items = Internal.copyOf("items", items);
    builder.hasMore = hasMore;
    builder.currentTime = currentTime;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Subscriptions)) return false;
    Subscriptions o = (Subscriptions) other;
    // iterationToken may be null, so it is compared through Internal.equals rather than equals.
    return unknownFields().equals(o.unknownFields())
        && items.equals(o.items)
        && hasMore.equals(o.hasMore)
        && currentTime.equals(o.currentTime)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + items.hashCode();
      result = result * 37 + hasMore.hashCode();
      result = result * 37 + currentTime.hashCode();
      // A null iterationToken adds 0 to the hash.
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Empty items and a null token are left out, but hasMore is appended every time, so the
    // leading ", " that replace strips is always there.
    if (!items.isEmpty()) builder.append(", items=").append(items);
    builder.append(", hasMore=").append(hasMore);
    builder.append(", currentTime=").append(currentTime);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    return builder.replace(0, 2, "Subscriptions{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Subscriptions, Builder> {
    public List<Subscription> items;

    public Boolean hasMore;

    public Long currentTime;

    public Long iterationToken;

    public Builder() {
      // Starts with an empty mutable list, so decode can add items one at a time and an empty page
      // builds without calling items().
      items = Internal.newMutableList();
    }

    /**
     * 구독 리스트
     */
    public Builder items(List<Subscription> items) {
      // Rejects a list that contains null elements; the list itself is stored as given until
      // build() copies it.
      Internal.checkElementsNotNull(items);
      this.items = items;
      return this;
    }

    /**
     * 더 있는지 여부
     */
    public Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    /**
     * 현재 시간
     */
    public Builder currentTime(Long currentTime) {
      this.currentTime = currentTime;
      return this;
    }

    /**
     * 페이징을 위한 토큰
     */
    public Builder iterationToken(Long iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public Subscriptions build() {
      // Only hasMore and currentTime are required; items may be empty and iterationToken null.
      if (hasMore == null
          || currentTime == null) {
        throw Internal.missingRequiredFields(hasMore, "hasMore",
            currentTime, "currentTime");
      }
      return new Subscriptions(items, hasMore, currentTime, iterationToken, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Subscriptions extends ProtoAdapter<Subscriptions> {
    ProtoAdapter_Subscriptions() {
      super(FieldEncoding.LENGTH_DELIMITED, Subscriptions.class);
    }

    @Override
    public int encodedSize(Subscriptions value) {
      // Matches encode: each item costs its own tag, length prefix and body, hasMore costs 2
      // bytes, and tag 4 adds 9 bytes only when a token is set.
      return Subscription.ADAPTER.asRepeated().encodedSizeWithTag(1, value.items)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.currentTime)
          + (value.iterationToken != null ? ProtoAdapter.FIXED64.encodedSizeWithTag(4, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Subscriptions value) throws IOException {
      Subscription.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.items);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.currentTime);
      if (value.iterationToken != null) {
        ProtoAdapter.FIXED64.encodeWithTag(writer, 4, value.iterationToken);
      }
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Subscriptions decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 occurrence appends one Subscription in input order, so N such entries give
          // a list of N items.
          case 1: builder.items.add(Subscription.ADAPTER.decode(reader)); break;
          // Scalar tags that repeat overwrite each other, so the last value read wins.
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.currentTime(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.iterationToken(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fails if hasMore or currentTime never appeared in the input.
      return builder.build();
    }

    @Override
    public Subscriptions redact(Subscriptions value) {
      Builder builder = value.newBuilder();
      // Replaces every element of the builder's copied list with its redacted form, leaving the
      // original message's list as it was.
      Internal.redactElements(builder.items, Subscription.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
