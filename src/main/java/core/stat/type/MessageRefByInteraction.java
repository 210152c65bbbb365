/*
 * Holds one immutable protobuf record that ties a required fixed-width 64-bit seq to a required
 * Interaction and an optional FirstChannel, encoded and decoded with the Wire runtime. Instances
 * come either from Builder, whose build() rejects a missing seq or interaction, or from the
 * private adapter, whose decode fills a Builder tag by tag and then calls build(). ADAPTER is what
 * Wire and the field annotations use to size, encode, decode and redact this type. encode and
 * encodedSize must agree field for field.
 */
package core.stat.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.comn.type.FirstChannel;

import java.io.IOException;

public final class MessageRefByInteraction extends Message<MessageRefByInteraction, MessageRefByInteraction.Builder> {
  /**
   * Passed to the superclass by every constructor, so each instance carries its own codec.
   */
  public static final ProtoAdapter<MessageRefByInteraction> ADAPTER = new ProtoAdapter_MessageRefByInteraction();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  /**
   * FIXED64 always takes eight bytes after a one-byte key, whatever the value: seq 1 and seq 2^60
   * both cost nine bytes on the wire.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  @WireField(
      tag = 2,
      adapter = "core.stat.type.Interaction#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Interaction interaction;

  /**
   * Optional: null means the field is absent, and equals, hashCode, toString, encode, encodedSize
   * and redact each check for null before using it.
   */
  @WireField(
      tag = 3,
      adapter = "core.comn.type.FirstChannel#ADAPTER"
  )
  public final FirstChannel firstChannel;

  public MessageRefByInteraction(Long seq, Interaction interaction, FirstChannel firstChannel) {
    this(seq, interaction, firstChannel, ByteString.EMPTY);
  }

  /**
   * Stores the values without checking them; required-field checks live only in Builder.build().
   * Direct callers must pass non-null seq and interaction, since equals and hashCode dereference
   * both.
   */
  public MessageRefByInteraction(Long seq, Interaction interaction, FirstChannel firstChannel, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.seq = seq;
    this.interaction = interaction;
    this.firstChannel = firstChannel;
  }

  /**
   * Copies the values and the preserved unknown fields into a fresh Builder, so a
   * modify-and-rebuild round trip keeps fields the schema here does not declare.
   */
  @Override
  public final MessageRefByInteraction.Builder newBuilder() {
    MessageRefByInteraction.Builder builder = new MessageRefByInteraction.Builder();
    builder.seq = seq;
    builder.interaction = interaction;
    builder.firstChannel = firstChannel;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    // Unknown fields count toward equality, so two messages with equal declared fields but
    // different extra bytes are not equal; firstChannel goes through Internal.equals because it
    // may be null.
    if (other == this) return true;
    if (!(other instanceof MessageRefByInteraction)) return false;
    MessageRefByInteraction o = (MessageRefByInteraction) other;
    return unknownFields().equals(o.unknownFields())
        && seq.equals(o.seq)
        && interaction.equals(o.interaction)
        && Internal.equals(firstChannel, o.firstChannel);
  }

  @Override
  public final int hashCode() {
    // Caches the result in the inherited hashCode field, with zero meaning not yet computed; a
    // hash that really is zero is therefore recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + seq.hashCode();
      result = result * 37 + interaction.hashCode();
      result = result * 37 + (firstChannel != null ? firstChannel.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", " and replace(0, 2, ...) swaps the first one for the class header,
    // e.g. MessageRefByInteraction{seq=5, interaction=...}.
    builder.append(", seq=").append(seq);
    builder.append(", interaction=").append(interaction);
    if (firstChannel != null) builder.append(", firstChannel=").append(firstChannel);
    return builder.replace(0, 2, "MessageRefByInteraction{").append('}').toString();
  }

  private static final class ProtoAdapter_MessageRefByInteraction extends ProtoAdapter<MessageRefByInteraction> {
    ProtoAdapter_MessageRefByInteraction() {
      super(FieldEncoding.LENGTH_DELIMITED, MessageRefByInteraction.class);
    }

    @Override
    public final int encodedSize(MessageRefByInteraction value) {
      // With no firstChannel and no unknown fields, the total is nine bytes for seq plus the
      // Interaction bytes with their key and length prefix.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.seq)
          + Interaction.ADAPTER.encodedSizeWithTag(2, value.interaction)
          + (value.firstChannel != null ? FirstChannel.ADAPTER.encodedSizeWithTag(3, value.firstChannel) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MessageRefByInteraction value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.seq);
      Interaction.ADAPTER.encodeWithTag(writer, 2, value.interaction);
      if (value.firstChannel != null) FirstChannel.ADAPTER.encodeWithTag(writer, 3, value.firstChannel);
      // Preserved unknown bytes go after the declared fields, exactly as counted in encodedSize.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MessageRefByInteraction decode(ProtoReader reader) throws IOException {
      MessageRefByInteraction.Builder builder = new MessageRefByInteraction.Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes. A tag seen twice calls the same
      // setter again, so the last occurrence wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.seq(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.interaction(Interaction.ADAPTER.decode(reader)); break;
          case 3: builder.firstChannel(FirstChannel.ADAPTER.decode(reader)); break;
          // Any other tag is read with the raw adapter for its wire type and kept, so encoding the
          // result writes it back out.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if seq or interaction never appeared in the input.
      return builder.build();
    }

    /**
     * Redacts the nested messages through their own adapters and drops unknown fields; seq is
     * carried over unchanged.
     */
    @Override
    public final MessageRefByInteraction redact(MessageRefByInteraction value) {
      MessageRefByInteraction.Builder builder = value.newBuilder();
      builder.interaction = Interaction.ADAPTER.redact(builder.interaction);
      if (builder.firstChannel != null) builder.firstChannel = FirstChannel.ADAPTER.redact(builder.firstChannel);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<MessageRefByInteraction, MessageRefByInteraction.Builder> {

    public Long seq;

    public Interaction interaction;

    public FirstChannel firstChannel;

    public Builder() {
    }

    public final MessageRefByInteraction.Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    public final MessageRefByInteraction.Builder interaction(Interaction interaction) {
      this.interaction = interaction;
      return this;
    }

    public final MessageRefByInteraction.Builder firstChannel(FirstChannel firstChannel) {
      this.firstChannel = firstChannel;
      return this;
    }

    @Override
    public final MessageRefByInteraction build() {
      // Only the two required fields are checked; firstChannel may stay null.
      if (seq == null
          || interaction == null) {
        throw Internal.missingRequiredFields(
          seq, "seq",
          interaction, "interaction");
      }
      return new MessageRefByInteraction(seq, interaction, firstChannel, super.buildUnknownFields());
    }
  }
}
