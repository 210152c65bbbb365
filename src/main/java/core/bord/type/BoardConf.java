/*
 * Holds a board's configuration as an immutable protocol-buffer message with six required fields,
 * and the nested adapter does the wire-format work through the Wire runtime. Instances come from
 * the Builder, whose build() refuses to create one while any field is null, or from the adapter's
 * decode, which fills a Builder tag by tag and then calls build(). newBuilder() goes the other
 * way: it copies a message back into a Builder so that a changed copy can be made. Tags that
 * decode does not recognize are kept as unknown fields, and encode writes them back out after the
 * known fields.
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

public final class BoardConf extends Message<BoardConf, BoardConf.Builder> {
  /**
   * Single shared instance that reads, writes and sizes this message; the constructor also hands
   * it to the superclass so the message can serialize itself.
   */
  public static final ProtoAdapter<BoardConf> ADAPTER = new ProtoAdapter_BoardConf();

  private static final long serialVersionUID = 0L;

  /**
   * These are defaults in proto terms only. Decode does not apply them, so a tag missing from the
   * input leaves the Builder field null and build() then throws.
   */
  public static final Boolean DEFAULT_ISDISCOVERABLE = false;

  public static final SubscriptionType DEFAULT_SUBSCRIPTIONTYPE = SubscriptionType.FREE_TO_FOLLOW;

  public static final Boolean DEFAULT_LOCKEDCONTENT = false;

  public static final Integer DEFAULT_CAPACITY = 0;

  public static final BoardState DEFAULT_STATE = BoardState.OPEN;

  public static final BoardType DEFAULT_TYPE = BoardType.GROUP;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean isDiscoverable;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.SubscriptionType#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriptionType subscriptionType;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean lockedContent;

  /**
   * Written as a signed varint, so a negative capacity takes ten bytes on the wire while small
   * positive values take one.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer capacity;

  @WireField(
      tag = 5,
      adapter = "core.bord.type.BoardState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final BoardState state;

  @WireField(
      tag = 6,
      adapter = "core.bord.type.BoardType#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final BoardType type;

  /**
   * Convenience form for a message that carries no unknown fields.
   */
  public BoardConf(Boolean isDiscoverable, SubscriptionType subscriptionType, Boolean lockedContent, Integer capacity, BoardState state, BoardType type) {
    this(isDiscoverable, subscriptionType, lockedContent, capacity, state, type, ByteString.EMPTY);
  }

  public BoardConf(Boolean isDiscoverable, SubscriptionType subscriptionType, Boolean lockedContent, Integer capacity, BoardState state, BoardType type, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.isDiscoverable = isDiscoverable;
    this.subscriptionType = subscriptionType;
    this.lockedContent = lockedContent;
    this.capacity = capacity;
    this.state = state;
    this.type = type;
  }

  @Override
  public final Builder newBuilder() {
    // Copies each field and the unknown-field bytes into a fresh Builder, so that build() on it
    // yields an equal message; Boolean, Integer and enum values are immutable, so the references
    // are shared rather than copied.
    Builder builder = new Builder();
    builder.isDiscoverable = this.isDiscoverable;
    builder.subscriptionType = this.subscriptionType;
    builder.lockedContent = this.lockedContent;
    builder.capacity = this.capacity;
    builder.state = this.state;
    builder.type = this.type;
    builder.addUnknownFields(this.unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    // Unknown fields take part in equality, so two messages with the same six values but different
    // unrecognized bytes are not equal.
    if (other == this) return true;
    if (!(other instanceof BoardConf)) return false;
    BoardConf o = (BoardConf) other;
    return unknownFields().equals(o.unknownFields())
        && isDiscoverable.equals(o.isDiscoverable)
        && subscriptionType.equals(o.subscriptionType)
        && lockedContent.equals(o.lockedContent)
        && capacity.equals(o.capacity)
        && state.equals(o.state)
        && type.equals(o.type);
  }

  @Override
  public final int hashCode() {
    // hashCode is a cache field inherited from Message, and zero means not yet computed, so a
    // message whose hash really is zero recomputes it on every call. The fields are final, so a
    // cached value stays valid.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Folds with multiplier 37: with an unknown-field hash u and field hash h the result becomes
      // u*37+h, and each later field repeats the step, wrapping silently on int overflow.
      result = result * 37 + isDiscoverable.hashCode();
      result = result * 37 + subscriptionType.hashCode();
      result = result * 37 + lockedContent.hashCode();
      result = result * 37 + capacity.hashCode();
      result = result * 37 + state.hashCode();
      result = result * 37 + type.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", isDiscoverable=").append(isDiscoverable);
    builder.append(", subscriptionType=").append(subscriptionType);
    builder.append(", lockedContent=").append(lockedContent);
    builder.append(", capacity=").append(capacity);
    builder.append(", state=").append(state);
    builder.append(", type=").append(type);
    // Every append starts with ", ", so replacing the first two characters yields a form like
    // BoardConf{isDiscoverable=false, ..., capacity=0, ...}.
    return builder.replace(0, 2, "BoardConf{").append('}').toString();
  }

  private static final class ProtoAdapter_BoardConf extends ProtoAdapter<BoardConf> {
    ProtoAdapter_BoardConf() {
      // LENGTH_DELIMITED because the message is written as a length-prefixed blob when it is
      // nested in another message.
      super(FieldEncoding.LENGTH_DELIMITED, BoardConf.class);
    }

    @Override
    public final int encodedSize(BoardConf value) {
      // Must match encode byte for byte: it sums each field's tag-plus-value size and adds the raw
      // length of the unknown-field bytes that encode appends.
      return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.isDiscoverable)
          + SubscriptionType.ADAPTER.encodedSizeWithTag(2, value.subscriptionType)
          + ProtoAdapter.BOOL.encodedSizeWithTag(3, value.lockedContent)
          + ProtoAdapter.INT32.encodedSizeWithTag(4, value.capacity)
          + BoardState.ADAPTER.encodedSizeWithTag(5, value.state)
          + BoardType.ADAPTER.encodedSizeWithTag(6, value.type)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, BoardConf value) throws IOException {
      // All six fields are written unconditionally in tag order, and unknown fields go last, so
      // data from tags this class does not know survives a round trip.
      ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.isDiscoverable);
      SubscriptionType.ADAPTER.encodeWithTag(writer, 2, value.subscriptionType);
      ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.lockedContent);
      ProtoAdapter.INT32.encodeWithTag(writer, 4, value.capacity);
      BoardState.ADAPTER.encodeWithTag(writer, 5, value.state);
      BoardType.ADAPTER.encodeWithTag(writer, 6, value.type);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final BoardConf decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the read, and nextTag returns -1 at the end of this
      // message. A tag seen twice goes through the setter again, so the last value wins.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.isDiscoverable(ProtoAdapter.BOOL.decode(reader)); break;
          case 2: {
            try {
              builder.subscriptionType(SubscriptionType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number with no matching constant is kept as an unknown varint so that
              // re-encoding preserves it. The field itself stays null, so build() throws unless a
              // later tag 2 supplies a known value.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.lockedContent(ProtoAdapter.BOOL.decode(reader)); break;
          case 4: builder.capacity(ProtoAdapter.INT32.decode(reader)); break;
          case 5: {
            try {
              builder.state(BoardState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 6: {
            try {
              builder.type(BoardType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // For any other tag, the value is read with the raw adapter for its wire type and
            // stored so that encode emits it again unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when any required tag was absent or held only unknown enum numbers.
      return builder.build();
    }

    @Override
    public final BoardConf redact(BoardConf value) {
      // No field here is marked redacted, so redaction only drops the unknown fields and keeps all
      // six values.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable staging object. The public fields and the fluent setters write the same slots, and
   * nothing is validated until build().
   */
  public static final class Builder extends Message.Builder<BoardConf, Builder> {
    public Boolean isDiscoverable;

    public SubscriptionType subscriptionType;

    public Boolean lockedContent;

    public Integer capacity;

    public BoardState state;

    public BoardType type;

    public Builder() {
    }

    public final Builder isDiscoverable(Boolean isDiscoverable) {
      this.isDiscoverable = isDiscoverable;
      return this;
    }

    public final Builder subscriptionType(SubscriptionType subscriptionType) {
      this.subscriptionType = subscriptionType;
      return this;
    }

    public final Builder lockedContent(Boolean lockedContent) {
      this.lockedContent = lockedContent;
      return this;
    }

    public final Builder capacity(Integer capacity) {
      this.capacity = capacity;
      return this;
    }

    public final Builder state(BoardState state) {
      this.state = state;
      return this;
    }

    public final Builder type(BoardType type) {
      this.type = type;
      return this;
    }

    @Override
    public final BoardConf build() {
      if (isDiscoverable == null
          || subscriptionType == null
          || lockedContent == null
          || capacity == null
          || state == null
          || type == null) {
        // Builds an exception naming each field passed with a null value; with only capacity and
        // type unset, for example, it reports those two.
        throw Internal.missingRequiredFields(isDiscoverable, "isDiscoverable",
            subscriptionType, "subscriptionType",
            lockedContent, "lockedContent",
            capacity, "capacity",
            state, "state",
            type, "type");
      }
      // buildUnknownFields gathers whatever was added through addUnknownField or addUnknownFields,
      // including the unrecognized tags from decode.
      return new BoardConf(isDiscoverable, subscriptionType, lockedContent, capacity, state, type, super.buildUnknownFields());
    }
  }
}
