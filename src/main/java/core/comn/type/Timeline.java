/*
 * Describes a target that is at most one of a Conversation, a Channel or a Group, and serialises
 * it with Wire through the nested adapter. The adapter hands each branch to that type's own
 * ADAPTER. The Builder keeps the choice exclusive by clearing the other two fields whenever one is
 * set, and the constructor rejects any combination with more than one non-null field. All three
 * may be null, which gives an empty timeline. Unknown fields read during decoding are carried
 * along and written back after the known ones.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Timeline extends Message<Timeline, Timeline.Builder> {
  public static final ProtoAdapter<Timeline> ADAPTER = new ProtoAdapter_Timeline();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.comn.type.Conversation#ADAPTER"
  )
  public final Conversation conversation;

  @WireField(
      tag = 2,
      adapter = "core.comn.type.Channel#ADAPTER"
  )
  public final Channel channel;

  @WireField(
      tag = 3,
      adapter = "core.comn.type.Group#ADAPTER"
  )
  public final Group group;

  public Timeline(Conversation conversation, Channel channel, Group group) {
    this(conversation, channel, group, ByteString.EMPTY);
  }

  public Timeline(Conversation conversation, Channel channel, Group group,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // countNonNull counts the non-null arguments. Zero or one is accepted, while two or more, such
    // as a conversation together with a group, throw.
    if (Internal.countNonNull(conversation, channel, group) > 1) {
      throw new IllegalArgumentException("at most one of conversation, channel, group may be non-null");
    }
    this.conversation = conversation;
    this.channel = channel;
    this.group = group;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.conversation = conversation;
    builder.channel = channel;
    builder.group = group;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Timeline)) return false;
    Timeline o = (Timeline) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(conversation, o.conversation)
        && Internal.equals(channel, o.channel)
        && Internal.equals(group, o.group);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null branch adds 0. Because each step multiplies by 37 first, the same value in the
      // channel slot and in the group slot contributes differently.
      result = result * 37 + (conversation != null ? conversation.hashCode() : 0);
      result = result * 37 + (channel != null ? channel.hashCode() : 0);
      result = result * 37 + (group != null ? group.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (conversation != null) builder.append(", conversation=").append(conversation);
    if (channel != null) builder.append(", channel=").append(channel);
    if (group != null) builder.append(", group=").append(group);
    // When every branch is null the builder is empty. replace clamps the end index to the length,
    // so the result is Timeline{}.
    return builder.replace(0, 2, "Timeline{").append('}').toString();
  }

  private static final class ProtoAdapter_Timeline extends ProtoAdapter<Timeline> {
    ProtoAdapter_Timeline() {
      super(FieldEncoding.LENGTH_DELIMITED, Timeline.class);
    }

    @Override
    public final int encodedSize(Timeline value) {
      // Only the present branch is sized, as a tag, a length prefix and the nested message's own
      // encodedSize. An empty timeline with no unknown fields therefore encodes to 0 bytes.
      return (value.conversation != null ? Conversation.ADAPTER.encodedSizeWithTag(1, value.conversation) : 0)
          + (value.channel != null ? Channel.ADAPTER.encodedSizeWithTag(2, value.channel) : 0)
          + (value.group != null ? Group.ADAPTER.encodedSizeWithTag(3, value.group) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Timeline value) throws IOException {
      if (value.conversation != null) Conversation.ADAPTER.encodeWithTag(writer, 1, value.conversation);
      if (value.channel != null) Channel.ADAPTER.encodeWithTag(writer, 2, value.channel);
      if (value.group != null) Group.ADAPTER.encodeWithTag(writer, 3, value.group);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Timeline decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Tags are applied in the order they are read. Each setter clears the other branches, so
      // input carrying tag 1 and then tag 3 decodes to the group alone, and the constructor's
      // at-most-one check does not fire.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.conversation(Conversation.ADAPTER.decode(reader)); break;
          }
          case 2: {
            builder.channel(Channel.ADAPTER.decode(reader)); break;
          }
          case 3: {
            builder.group(Group.ADAPTER.decode(reader)); break;
          }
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
    public final Timeline redact(Timeline value) {
      Builder builder = value.newBuilder();
      // Each present branch is redacted by its own adapter before unknown fields are cleared, so
      // redaction reaches into the nested message too.
      if (builder.conversation != null) builder.conversation = Conversation.ADAPTER.redact(builder.conversation);
      if (builder.channel != null) builder.channel = Channel.ADAPTER.redact(builder.channel);
      if (builder.group != null) builder.group = Group.ADAPTER.redact(builder.group);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Timeline, Builder> {
    public Conversation conversation;

    public Channel channel;

    public Group group;

    /**
     * Setting one branch clears the other two even when the argument is null, so
     * conversation(null) empties the whole choice.
     */
    public final Builder conversation(Conversation conversation) {
      this.conversation = conversation;
      this.channel = null;
      this.group = null;
      return this;
    }

    public final Builder channel(Channel channel) {
      this.channel = channel;
      this.conversation = null;
      this.group = null;
      return this;
    }

    public final Builder group(Group group) {
      this.group = group;
      this.conversation = null;
      this.channel = null;
      return this;
    }

    /**
     * Assigning the public fields directly skips the clearing that the setters do. If two fields
     * are non-null here, the constructor throws.
     */
    @Override
    public final Timeline build() {
      return new Timeline(conversation, channel, group, super.buildUnknownFields());
    }
  }
}
