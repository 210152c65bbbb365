/*
 * An immutable Wire protobuf message holding a fixed64 time, a Timeline, a Viewer, a Device and a
 * repeated list of MessageRef entries, with a Builder and a ProtoAdapter. Values are built by
 * filling a Builder and calling build(), which checks the four required fields before the
 * constructor freezes the list. The adapter's decode reads tags into a fresh Builder and ends with
 * the same build() check, while encode writes tags 1 to 5 followed by any preserved unknown bytes.
 * newBuilder copies a message back into a Builder, and redact relies on that copy to strip nested
 * content.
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
import core.stat.type.MessageRef;
import core.stat.type.Viewer;

import java.io.IOException;
import java.util.List;

public final class GetMessagesStatByTimeline extends Message<GetMessagesStatByTimeline, GetMessagesStatByTimeline.Builder> {
  /**
   * This single adapter instance does sizing, encoding, decoding and redaction, and it is passed
   * to each instance through super so Message can serialize itself with it.
   */
  public static final ProtoAdapter<GetMessagesStatByTimeline> ADAPTER = new ProtoAdapter_GetMessagesStatByTimeline();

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
      adapter = "core.stat.type.MessageRef#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<MessageRef> messages;

  public GetMessagesStatByTimeline(Long time, Timeline timeline, Viewer viewer, Device device,
      List<MessageRef> messages) {
    this(time, timeline, viewer, device, messages, ByteString.EMPTY);
  }

  public GetMessagesStatByTimeline(Long time, Timeline timeline, Viewer viewer, Device device,
      List<MessageRef> messages, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.time = time;
    this.timeline = timeline;
    this.viewer = viewer;
    this.device = device;
    // The list is copied into an immutable one, so later edits to the builder's list or the
    // caller's list never reach this message.
    this.messages = Internal.immutableCopyOf("messages", messages);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.time = time;
    builder.timeline = timeline;
    builder.viewer = viewer;
    builder.device = device;
    // A mutable copy, so appending to or redacting the builder's list leaves this message's frozen
    // list untouched.
    builder.messages = Internal.copyOf("messages", messages);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetMessagesStatByTimeline)) return false;
    GetMessagesStatByTimeline o = (GetMessagesStatByTimeline) other;
    // Unknown fields count toward equality, so two messages with the same known fields but
    // different preserved bytes are not equal; the single fields are compared with equals, which
    // build() makes safe by refusing nulls.
    return unknownFields().equals(o.unknownFields())
        && time.equals(o.time)
        && timeline.equals(o.timeline)
        && viewer.equals(o.viewer)
        && device.equals(o.device)
        && messages.equals(o.messages);
  }

  @Override
  public int hashCode() {
    // hashCode is the cache field inherited from Message, and 0 means not yet computed, so a
    // result that happens to be 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 before adding the next field, so the order of fields changes
      // the result.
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
    // Each part begins with ", " so the first two characters can later be swapped for the class
    // name; for example time=5 yields "GetMessagesStatByTimeline{time=5, timeline=...}".
    builder.append(", time=").append(time);
    builder.append(", timeline=").append(timeline);
    builder.append(", viewer=").append(viewer);
    builder.append(", device=").append(device);
    // An empty list is left out of the text entirely.
    if (!messages.isEmpty()) builder.append(", messages=").append(messages);
    return builder.replace(0, 2, "GetMessagesStatByTimeline{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GetMessagesStatByTimeline, Builder> {
    public Long time;

    public Timeline timeline;

    public Viewer viewer;

    public Device device;

    public List<MessageRef> messages;

    public Builder() {
      // Starts as an empty mutable list so decode can append elements to it directly.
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
    public Builder messages(List<MessageRef> messages) {
      // Only the elements are checked; the caller's list itself is kept, not copied, until build()
      // copies it, and if that list is unmodifiable, later add() calls on builder.messages fail.
      Internal.checkElementsNotNull(messages);
      this.messages = messages;
      return this;
    }

    @Override
    public GetMessagesStatByTimeline build() {
      // Only the four single fields are required; messages may stay empty. If any of them is null,
      // the exception names every missing field at once.
      if (time == null
          || timeline == null
          || viewer == null
          || device == null) {
        throw Internal.missingRequiredFields(time, "time",
            timeline, "timeline",
            viewer, "viewer",
            device, "device");
      }
      return new GetMessagesStatByTimeline(time, timeline, viewer, device, messages, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GetMessagesStatByTimeline extends ProtoAdapter<GetMessagesStatByTimeline> {
    ProtoAdapter_GetMessagesStatByTimeline() {
      super(FieldEncoding.LENGTH_DELIMITED, GetMessagesStatByTimeline.class);
    }

    @Override
    public int encodedSize(GetMessagesStatByTimeline value) {
      // FIXED64 takes 8 bytes plus its tag whatever the value, the repeated field adds one tagged
      // entry per element, and unknown bytes are counted at their stored size.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.time)
          + Timeline.ADAPTER.encodedSizeWithTag(2, value.timeline)
          + Viewer.ADAPTER.encodedSizeWithTag(3, value.viewer)
          + Device.ADAPTER.encodedSizeWithTag(4, value.device)
          + MessageRef.ADAPTER.asRepeated().encodedSizeWithTag(5, value.messages)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetMessagesStatByTimeline value) throws IOException {
      // Fields go out in tag order 1 to 5, then the preserved unknown bytes are appended as they
      // are, so a decode and encode round trip keeps them.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.time);
      Timeline.ADAPTER.encodeWithTag(writer, 2, value.timeline);
      Viewer.ADAPTER.encodeWithTag(writer, 3, value.viewer);
      Device.ADAPTER.encodeWithTag(writer, 4, value.device);
      MessageRef.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.messages);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetMessagesStatByTimeline decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed back to endMessage after the loop to close this
      // message's bounds in the stream.
      long token = reader.beginMessage();
      int tag;
      while ((tag = reader.nextTag()) != -1) {
        switch (tag) {
          // If one of tags 1 to 4 appears more than once, the last value read wins.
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
          // Each tag 5 entry appends one element, so the list keeps stream order.
          case 5: builder.messages.add(MessageRef.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read according to their wire encoding and kept as unknown
            // fields rather than dropped.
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
    public GetMessagesStatByTimeline redact(GetMessagesStatByTimeline value) {
      Builder builder = value.newBuilder();
      // Only the nested message fields are redacted; time and device are kept as they are, and
      // unknown fields are cleared below.
      builder.timeline = Timeline.ADAPTER.redact(builder.timeline);
      builder.viewer = Viewer.ADAPTER.redact(builder.viewer);
      // This replaces elements of builder.messages in place, which works because newBuilder gave
      // the builder a mutable copy.
      Internal.redactElements(builder.messages, MessageRef.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
