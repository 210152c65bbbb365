/*
 * Immutable protobuf message for one subscription, built on the Wire runtime, holding a board, a
 * role, a state, a seq, a setting and a subscribeAt number, all six marked required. Values are
 * made through Builder, whose build() refuses to produce a message while any of the six is null,
 * and are turned back into a builder with newBuilder() for edits. The nested adapter, exposed as
 * ADAPTER, writes the fields in tag order 1 to 6 followed by any unknown fields kept from
 * decoding, reads them back tag by tag into a Builder, and makes redacted copies. Each field
 * delegates its own encoding to the adapter named in its WireField annotation.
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

public final class Subscription extends Message<Subscription, Subscription.Builder> {
  public static final ProtoAdapter<Subscription> ADAPTER = new ProtoAdapter_Subscription();

  /**
   * Schema defaults for role, state and subscribeAt; build() does not fill them in, so an unset
   * field still makes build() throw.
   */
  public static final SubscriberRole DEFAULT_ROLE = SubscriberRole.LEADER;

  public static final SubscriberState DEFAULT_STATE = SubscriberState.JOINED;

  public static final Long DEFAULT_SUBSCRIBEAT = 0L;

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.bord.type.Board#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Board board;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.SubscriberRole#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberRole role;

  @WireField(
      tag = 3,
      adapter = "core.bord.type.SubscriberState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberState state;

  @WireField(
      tag = 4,
      adapter = "core.bord.type.SubscriberSeq#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberSeq seq;

  @WireField(
      tag = 5,
      adapter = "core.bord.type.SubscriberSetting#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberSetting setting;

  /**
   * Encoded as a varint INT64: 0 takes one byte after the tag, 300 takes two, and any negative
   * value takes ten.
   */
  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long subscribeAt;

  public Subscription(Board board, SubscriberRole role, SubscriberState state,
      SubscriberSeq seq, SubscriberSetting setting, Long subscribeAt) {
    this(board, role, state, seq, setting, subscribeAt, ByteString.EMPTY);
  }

  /**
   * Used by build() and decode; unknownFields carries the bytes of tags this class does not know,
   * so encode writes them back out unchanged.
   */
  public Subscription(Board board, SubscriberRole role, SubscriberState state,
      SubscriberSeq seq, SubscriberSetting setting, Long subscribeAt, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.board = board;
    this.role = role;
    this.state = state;
    this.seq = seq;
    this.setting = setting;
    this.subscribeAt = subscribeAt;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.board = board;
    builder.role = role;
    builder.state = state;
    builder.seq = seq;
    builder.setting = setting;
    builder.subscribeAt = subscribeAt;
    // Unknown fields are copied as well, so a message rebuilt from this builder re-encodes them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Subscription)) return false;
    Subscription o = (Subscription) other;
    // Required fields are compared with equals directly; unknownFields takes part, so two messages
    // with the same six fields but different preserved unknown bytes are unequal.
    return unknownFields().equals(o.unknownFields())
        && board.equals(o.board)
        && role.equals(o.role)
        && state.equals(o.state)
        && seq.equals(o.seq)
        && setting.equals(o.setting)
        && subscribeAt.equals(o.subscribeAt);
  }

  @Override
  public int hashCode() {
    // hashCode is the inherited cache field, where 0 means not yet computed, so a hash that really
    // works out to 0 is recomputed on every call; each field is folded in as result * 37 + its
    // hash, in declaration order.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + board.hashCode();
      result = result * 37 + role.hashCode();
      result = result * 37 + state.hashCode();
      result = result * 37 + seq.hashCode();
      result = result * 37 + setting.hashCode();
      result = result * 37 + subscribeAt.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", board=").append(board);
    builder.append(", role=").append(role);
    builder.append(", state=").append(state);
    builder.append(", seq=").append(seq);
    builder.append(", setting=").append(setting);
    builder.append(", subscribeAt=").append(subscribeAt);
    // Every field was appended with a leading ", ", so replacing the first two characters turns ",
    // board=B, role=R..." into "Subscription{board=B, role=R...}".
    return builder.replace(0, 2, "Subscription{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Subscription, Builder> {
    public Board board;

    public SubscriberRole role;

    public SubscriberState state;

    public SubscriberSeq seq;

    public SubscriberSetting setting;

    public Long subscribeAt;

    public Builder() {
    }

    public Builder board(Board board) {
      this.board = board;
      return this;
    }

    public Builder role(SubscriberRole role) {
      this.role = role;
      return this;
    }

    public Builder state(SubscriberState state) {
      this.state = state;
      return this;
    }

    public Builder seq(SubscriberSeq seq) {
      this.seq = seq;
      return this;
    }

    public Builder setting(SubscriberSetting setting) {
      this.setting = setting;
      return this;
    }

    public Builder subscribeAt(Long subscribeAt) {
      this.subscribeAt = subscribeAt;
      return this;
    }

    @Override
    public Subscription build() {
      // All six fields are required; a builder with only board and role set throws an exception
      // naming state, seq, setting and subscribeAt.
      if (board == null
          || role == null
          || state == null
          || seq == null
          || setting == null
          || subscribeAt == null) {
        throw Internal.missingRequiredFields(board, "board",
            role, "role",
            state, "state",
            seq, "seq",
            setting, "setting",
            subscribeAt, "subscribeAt");
      }
      return new Subscription(board, role, state, seq, setting, subscribeAt, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Subscription extends ProtoAdapter<Subscription> {
    ProtoAdapter_Subscription() {
      super(FieldEncoding.LENGTH_DELIMITED, Subscription.class);
    }

    @Override
    public int encodedSize(Subscription value) {
      // Must add up to exactly the bytes encode writes, with the same six fields, the same tags
      // and the raw unknown-field bytes; changing one method without the other breaks the length
      // prefix of any enclosing message.
      return Board.ADAPTER.encodedSizeWithTag(1, value.board)
          + SubscriberRole.ADAPTER.encodedSizeWithTag(2, value.role)
          + SubscriberState.ADAPTER.encodedSizeWithTag(3, value.state)
          + SubscriberSeq.ADAPTER.encodedSizeWithTag(4, value.seq)
          + SubscriberSetting.ADAPTER.encodedSizeWithTag(5, value.setting)
          + ProtoAdapter.INT64.encodedSizeWithTag(6, value.subscribeAt)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Subscription value) throws IOException {
      Board.ADAPTER.encodeWithTag(writer, 1, value.board);
      SubscriberRole.ADAPTER.encodeWithTag(writer, 2, value.role);
      SubscriberState.ADAPTER.encodeWithTag(writer, 3, value.state);
      SubscriberSeq.ADAPTER.encodeWithTag(writer, 4, value.seq);
      SubscriberSetting.ADAPTER.encodeWithTag(writer, 5, value.setting);
      ProtoAdapter.INT64.encodeWithTag(writer, 6, value.subscribeAt);
      // Unknown fields are written after all known tags, so their order among themselves is kept
      // but not their position among the known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Subscription decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes; a tag seen twice overwrites the
      // earlier value because each case calls a setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.board(Board.ADAPTER.decode(reader)); break;
          case 2: {
            try {
              builder.role(SubscriberRole.ADAPTER.decode(reader));
            } catch (EnumConstantNotFoundException e) {
              // An enum number the adapter does not recognise is kept as a VARINT unknown field
              // instead of failing here; role then stays null unless another occurrence set it,
              // and build() below throws for the missing field.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: {
            try {
              builder.state(SubscriberState.ADAPTER.decode(reader));
            } catch (EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: builder.seq(SubscriberSeq.ADAPTER.decode(reader)); break;
          case 5: builder.setting(SubscriberSetting.ADAPTER.decode(reader)); break;
          case 6: builder.subscribeAt(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Unrecognised tags are read with the raw adapter for their wire type and kept as
            // unknown fields, so re-encoding reproduces them.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build() enforces the required fields, so input lacking any of tags 1 to 6 fails to decode.
      return builder.build();
    }

    @Override
    public Subscription redact(Subscription value) {
      Builder builder = value.newBuilder();
      // board, seq and setting go through their own adapters' redact, while role, state and
      // subscribeAt are kept as they are.
      builder.board = Board.ADAPTER.redact(builder.board);
      builder.seq = SubscriberSeq.ADAPTER.redact(builder.seq);
      builder.setting = SubscriberSetting.ADAPTER.redact(builder.setting);
      // Unknown fields are dropped, so the redacted copy carries only the six known fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
