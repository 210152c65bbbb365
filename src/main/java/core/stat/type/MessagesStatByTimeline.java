/*
 * Groups a required Timeline with a repeated list of MessageStatBySeq entries, encoded and decoded
 * through the Wire runtime. The constructor stores an immutable copy of the list and newBuilder
 * hands out a mutable copy, so a built message cannot be changed through any builder. decode
 * appends one entry per tag-2 field into the builder's list, and encode writes each entry as its
 * own tag-2 field. build() requires only the timeline; an empty stats list is valid.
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

import core.comn.type.Timeline;

import java.io.IOException;
import java.util.List;

public final class MessagesStatByTimeline extends Message<MessagesStatByTimeline, MessagesStatByTimeline.Builder> {
  public static final ProtoAdapter<MessagesStatByTimeline> ADAPTER = new ProtoAdapter_MessagesStatByTimeline();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.comn.type.Timeline#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Timeline timeline;

  /**
   * Repeated: never null in a built message, and may be empty.
   */
  @WireField(
      tag = 2,
      adapter = "core.stat.type.MessageStatBySeq#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<MessageStatBySeq> stats;

  public MessagesStatByTimeline(Timeline timeline, List<MessageStatBySeq> stats) {
    this(timeline, stats, ByteString.EMPTY);
  }

  /**
   * immutableCopyOf detaches the message from the caller's list, so changes to that list after
   * construction are not seen here.
   */
  public MessagesStatByTimeline(Timeline timeline, List<MessageStatBySeq> stats, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.timeline = timeline;
    this.stats = Internal.immutableCopyOf("stats", stats);
  }

  @Override
  public final MessagesStatByTimeline.Builder newBuilder() {
    MessagesStatByTimeline.Builder builder = new MessagesStatByTimeline.Builder();
    builder.timeline = timeline;
    // A mutable copy, so the builder may add to or redact entries without touching this message's
    // list.
    builder.stats = Internal.copyOf("stats", stats);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MessagesStatByTimeline)) return false;
    MessagesStatByTimeline o = (MessagesStatByTimeline) other;
    return unknownFields().equals(o.unknownFields())
        && timeline.equals(o.timeline)
        && stats.equals(o.stats);
  }

  @Override
  public final int hashCode() {
    // Zero means not yet computed, so a hash that comes out as zero is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + timeline.hashCode();
      result = result * 37 + stats.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", timeline=").append(timeline);
    // An empty list is left out, so a timeline with no stats prints as
    // MessagesStatByTimeline{timeline=...}.
    if (!stats.isEmpty()) builder.append(", stats=").append(stats);
    return builder.replace(0, 2, "MessagesStatByTimeline{").append('}').toString();
  }

  private static final class ProtoAdapter_MessagesStatByTimeline extends ProtoAdapter<MessagesStatByTimeline> {
    ProtoAdapter_MessagesStatByTimeline() {
      super(FieldEncoding.LENGTH_DELIMITED, MessagesStatByTimeline.class);
    }

    @Override
    public final int encodedSize(MessagesStatByTimeline value) {
      // asRepeated sizes each entry with its own key and length prefix; an empty list adds zero
      // bytes. Three fifteen-byte entries add 3 × (1 + 1 + 15) = 51 bytes.
      return Timeline.ADAPTER.encodedSizeWithTag(1, value.timeline)
          + MessageStatBySeq.ADAPTER.asRepeated().encodedSizeWithTag(2, value.stats)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MessagesStatByTimeline value) throws IOException {
      Timeline.ADAPTER.encodeWithTag(writer, 1, value.timeline);
      // Writes one tag-2 field per entry, in list order, which decode reads back in that same
      // order.
      MessageStatBySeq.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.stats);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MessagesStatByTimeline decode(ProtoReader reader) throws IOException {
      MessagesStatByTimeline.Builder builder = new MessagesStatByTimeline.Builder();
      long token = reader.beginMessage();
      // A tag-1 field seen again replaces the timeline, while every tag-2 field adds one more
      // entry to the list.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.timeline(Timeline.ADAPTER.decode(reader)); break;
          // Relies on the Builder constructor having set stats to a mutable list.
          case 2: builder.stats.add(MessageStatBySeq.ADAPTER.decode(reader)); break;
          // Any other tag is decoded by its wire type and kept as an unknown field, so it survives
          // a re-encode.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if no timeline appeared; zero stats entries still decode.
      return builder.build();
    }

    @Override
    public final MessagesStatByTimeline redact(MessagesStatByTimeline value) {
      MessagesStatByTimeline.Builder builder = value.newBuilder();
      builder.timeline = Timeline.ADAPTER.redact(builder.timeline);
      // Replaces each entry in the builder's list with its redacted form; the list is the
      // builder's own copy, so the source message is unchanged.
      Internal.redactElements(builder.stats, MessageStatBySeq.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<MessagesStatByTimeline, MessagesStatByTimeline.Builder> {

    public Timeline timeline;

    public List<MessageStatBySeq> stats;

    public Builder() {
      // Starts with an empty mutable list so that decode and callers can add to stats directly.
      stats = Internal.newMutableList();
    }

    public final MessagesStatByTimeline.Builder timeline(Timeline timeline) {
      this.timeline = timeline;
      return this;
    }

    /**
     * Rejects null elements but keeps the caller's list itself rather than a copy. Changes made to
     * it before build() therefore reach the message, and build() then takes its own copy.
     */
    public final MessagesStatByTimeline.Builder stats(List<MessageStatBySeq> stats) {
      Internal.checkElementsNotNull(stats);
      this.stats = stats;
      return this;
    }

    @Override
    public final MessagesStatByTimeline build() {
      // The timeline is the only required field, so no check is made on stats.
      if (timeline == null) {
        throw Internal.missingRequiredFields(timeline, "timeline");
      }
      return new MessagesStatByTimeline(timeline, stats, super.buildUnknownFields());
    }
  }
}
