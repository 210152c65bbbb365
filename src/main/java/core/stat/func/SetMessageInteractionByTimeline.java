/*
 * An immutable Wire protobuf message with the same required fixed64 time, Timeline, Viewer and
 * Device as its sibling, plus a repeated list of MessageRefByInteraction entries. A Builder
 * gathers fields and its build() enforces the required ones before the constructor copies the list
 * into an immutable one. The nested adapter computes size, writes tags 1 to 5 and then the unknown
 * bytes, and decodes by filling a new Builder tag by tag before calling build(). newBuilder turns
 * a message back into an editable Builder, and redact uses that path to blank nested content.
 */
package core.stat.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.comn.type.Timeline;
import core.stat.type.Device;
import core.stat.type.MessageRefByInteraction;
import core.stat.type.Viewer;

import java.io.IOException;
import java.util.List;

public final class SetMessageInteractionByTimeline extends Message<SetMessageInteractionByTimeline, SetMessageInteractionByTimeline.Builder> {
  /**
   * Shared adapter given to every instance via super; Message delegates its encode and toByteArray
   * style calls to it.
   */
  public static final ProtoAdapter<SetMessageInteractionByTimeline> ADAPTER = new ProtoAdapter_SetMessageInteractionByTimeline();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_TIME = 0L;

  public static final Device DEFAULT_DEVICE = Device.ANDROID;

  /**
   * 1
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long time;

  /**
   * 2
   */
  @WireField(
      tag = 2,
      adapter = "core.comn.type.Timeline#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Timeline timeline;

  /**
   * 3
   */
  @WireField(
      tag = 3,
      adapter = "core.stat.type.Viewer#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Viewer viewer;

  /**
   * 4
   */
  @WireField(
      tag = 4,
      adapter = "core.stat.type.Device#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Device device;

  /**
   * 5
   */
  @WireField(
      tag = 5,
      adapter = "core.stat.type.MessageRefByInteraction#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<MessageRefByInteraction> messages;

  public SetMessageInteractionByTimeline(Long time, Timeline timeline, Viewer viewer, Device device,
      List<MessageRefByInteraction> messages) {
    this(time, timeline, viewer, device, messages, ByteString.EMPTY);
  }

  public SetMessageInteractionByTimeline(Long time, Timeline timeline, Viewer viewer, Device device,
      List<MessageRefByInteraction> messages, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.time = time;
    this.timeline = timeline;
    this.viewer = viewer;
    this.device = device;
    // Copying into an immutable list here means neither the builder nor the original caller can
    // change this message's elements afterwards.
    this.messages = Internal.immutableCopyOf("messages", messages);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.time = time;
    builder.timeline = timeline;
    builder.viewer = viewer;
    builder.device = device;
    // The builder gets its own mutable list, so edits through the builder, including redaction, do
    // not affect this instance.
    builder.messages = Internal.copyOf("messages", messages);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetMessageInteractionByTimeline)) return false;
    SetMessageInteractionByTimeline o = (SetMessageInteractionByTimeline) other;
    // Preserved unknown bytes take part in equality, and the remaining fields are compared with
    // equals, relying on build() having rejected nulls for the four single fields.
    return unknownFields().equals(o.unknownFields())
        && time.equals(o.time)
        && timeline.equals(o.timeline)
        && viewer.equals(o.viewer)
        && device.equals(o.device)
        && messages.equals(o.messages);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result; 0 marks it as not computed, so a genuine
    // hash of 0 is recalculated on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Multiplying by 37 at each step makes the hash depend on field order as well as on field
      // values.
      result = result * 37 + time.hashCode();
      result = result * 37 + timeline.hashCode();
      result = result * 37 + viewer.hashCode();
      result = result * 37 + device.hashCode();
      result = result * 37 + messages.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every segment starts with ", " so that the first two characters can be replaced by the class
    // name and an opening brace, giving "SetMessageInteractionByTimeline{time=..., ...}".
    builder.append(", time=").append(time);
    builder.append(", timeline=").append(timeline);
    builder.append(", viewer=").append(viewer);
    builder.append(", device=").append(device);
    // The messages segment is printed only when the list has at least one element.
    if (!messages.isEmpty()) builder.append(", messages=").append(messages);
    return builder.replace(0, 2, "SetMessageInteractionByTimeline{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SetMessageInteractionByTimeline, Builder> {
    public Long time;

    public Timeline timeline;

    public Viewer viewer;

    public Device device;

    public List<MessageRefByInteraction> messages;

    public Builder() {
      // A fresh mutable list lets decode add elements one at a time without any setup.
      messages = Internal.newMutableList();
    }

    /**
     * 1
     */
    public Builder time(Long time) {
      this.time = time;
      return this;
    }

    /**
     * 2
     */
    public Builder timeline(Timeline timeline) {
      this.timeline = timeline;
      return this;
    }

    /**
     * 3
     */
    public Builder viewer(Viewer viewer) {
      this.viewer = viewer;
      return this;
    }

    /**
     * 4
     */
    public Builder device(Device device) {
      this.device = device;
      return this;
    }

    /**
     * 5
     */
    public Builder messages(List<MessageRefByInteraction> messages) {
      // Null elements are rejected, but the list object is stored as given and only copied in
      // build(); an unmodifiable list here would make later add() calls on builder.messages fail.
      Internal.checkElementsNotNull(messages);
      this.messages = messages;
      return this;
    }

    @Override
    public SetMessageInteractionByTimeline build() {
      // messages is not checked because an empty list is valid; a null in any of the four required
      // fields makes the Wire helper throw listing all the missing names.
      if (time == null
          || timeline == null
          || viewer == null
          || device == null) {
        throw Internal.missingRequiredFields(time, "time",
            timeline, "timeline",
            viewer, "viewer",
            device, "device");
      }
      return new SetMessageInteractionByTimeline(time, timeline, viewer, device, messages, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SetMessageInteractionByTimeline extends ProtoAdapter<SetMessageInteractionByTimeline> {
    ProtoAdapter_SetMessageInteractionByTimeline() {
      super(FieldEncoding.LENGTH_DELIMITED, SetMessageInteractionByTimeline.class);
    }

    @Override
    public int encodedSize(SetMessageInteractionByTimeline value) {
      // The size is the sum of each tagged field, with 8 payload bytes for the fixed64 time, one
      // tagged entry per list element, and the raw length of the unknown bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.time)
          + Timeline.ADAPTER.encodedSizeWithTag(2, value.timeline)
          + Viewer.ADAPTER.encodedSizeWithTag(3, value.viewer)
          + Device.ADAPTER.encodedSizeWithTag(4, value.device)
          + MessageRefByInteraction.ADAPTER.asRepeated().encodedSizeWithTag(5, value.messages)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SetMessageInteractionByTimeline value) throws IOException {
      // Writing follows tag order and finishes with the unknown bytes, so fields this class does
      // not know survive re-encoding.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.time);
      Timeline.ADAPTER.encodeWithTag(writer, 2, value.timeline);
      Viewer.ADAPTER.encodeWithTag(writer, 3, value.viewer);
      Device.ADAPTER.encodeWithTag(writer, 4, value.device);
      MessageRefByInteraction.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.messages);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SetMessageInteractionByTimeline decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the loop; the returned token must be passed back to
      // endMessage to finish this nested message.
      long token = reader.beginMessage();
      int tag;
      while ((tag = reader.nextTag()) != -1) {
        switch (tag) {
          // A repeated occurrence of tag 1, 2, 3 or 4 overwrites the earlier value.
          case 1: builder.time(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.timeline(Timeline.ADAPTER.decode(reader)); break;
          case 3: builder.viewer(Viewer.ADAPTER.decode(reader)); break;
          case 4: {
            try {
              builder.device(Device.ADAPTER.decode(reader));
            }
            catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // Each occurrence of tag 5 adds one element, so the order of entries on the wire is
          // preserved.
          case 5: builder.messages.add(MessageRefByInteraction.ADAPTER.decode(reader)); break;
          default: {
            // Any other tag is decoded by its wire encoding and stored as an unknown field, ready
            // to be written back by encode.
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
    public SetMessageInteractionByTimeline redact(SetMessageInteractionByTimeline value) {
      Builder builder = value.newBuilder();
      // Nested message fields are passed through their own adapters' redact; time and device are
      // left as they are, and unknown fields are removed below.
      builder.timeline = Timeline.ADAPTER.redact(builder.timeline);
      builder.viewer = Viewer.ADAPTER.redact(builder.viewer);
      // Elements of builder.messages are replaced in place, which needs the mutable copy made by
      // newBuilder.
      Internal.redactElements(builder.messages, MessageRefByInteraction.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
