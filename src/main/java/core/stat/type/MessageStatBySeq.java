/*
 * Pairs a required sequence number with its required MessageStat counters, forming one element of
 * the repeated list in MessagesStatByTimeline. Builder gathers both values and build() rejects
 * either one missing. The private adapter encodes sequence as a varint and the stat as a
 * length-prefixed nested message through MessageStat.ADAPTER, and decodes in the reverse direction
 * by filling a Builder. redact passes through to the nested adapter.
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

import java.io.IOException;

public final class MessageStatBySeq extends Message<MessageStatBySeq, MessageStatBySeq.Builder> {
  public static final ProtoAdapter<MessageStatBySeq> ADAPTER = new ProtoAdapter_MessageStatBySeq();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_SEQUENCE = 0L;

  /**
   * INT64 is a varint, so size depends on the value: 300 takes two bytes plus the key, while any
   * negative number takes ten bytes plus the key.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long sequence;

  @WireField(
      tag = 2,
      adapter = "core.stat.type.MessageStat#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final MessageStat stat;

  public MessageStatBySeq(Long sequence, MessageStat stat) {
    this(sequence, stat, ByteString.EMPTY);
  }

  /**
   * No null checks here; Builder.build() is the only place that enforces the required fields,
   * which equals and hashCode dereference.
   */
  public MessageStatBySeq(Long sequence, MessageStat stat, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.sequence = sequence;
    this.stat = stat;
  }

  @Override
  public final MessageStatBySeq.Builder newBuilder() {
    MessageStatBySeq.Builder builder = new MessageStatBySeq.Builder();
    builder.sequence = sequence;
    builder.stat = stat;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Equality also compares preserved unknown fields, and stat is compared through
   * MessageStat.equals.
   */
  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MessageStatBySeq)) return false;
    MessageStatBySeq o = (MessageStatBySeq) other;
    return unknownFields().equals(o.unknownFields())
        && sequence.equals(o.sequence)
        && stat.equals(o.stat);
  }

  @Override
  public final int hashCode() {
    // Computed once and kept in the inherited field; zero marks it as unset, so a real zero hash
    // is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + sequence.hashCode();
      result = result * 37 + stat.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    // The first ", " is later swapped for the class header, giving e.g.
    // MessageStatBySeq{sequence=7, stat=MessageStat{view=3, forward=1}}.
    StringBuilder builder = new StringBuilder();
    builder.append(", sequence=").append(sequence);
    builder.append(", stat=").append(stat);
    return builder.replace(0, 2, "MessageStatBySeq{").append('}').toString();
  }

  private static final class ProtoAdapter_MessageStatBySeq extends ProtoAdapter<MessageStatBySeq> {
    ProtoAdapter_MessageStatBySeq() {
      super(FieldEncoding.LENGTH_DELIMITED, MessageStatBySeq.class);
    }

    @Override
    public final int encodedSize(MessageStatBySeq value) {
      // For sequence 300 with a plain ten-byte stat and no unknown fields: three bytes for
      // sequence, plus one key, one length byte and ten body bytes for stat, which is fifteen
      // bytes.
      return ProtoAdapter.INT64.encodedSizeWithTag(1, value.sequence)
          + MessageStat.ADAPTER.encodedSizeWithTag(2, value.stat)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MessageStatBySeq value) throws IOException {
      ProtoAdapter.INT64.encodeWithTag(writer, 1, value.sequence);
      MessageStat.ADAPTER.encodeWithTag(writer, 2, value.stat);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MessageStatBySeq decode(ProtoReader reader) throws IOException {
      MessageStatBySeq.Builder builder = new MessageStatBySeq.Builder();
      long token = reader.beginMessage();
      // A second stat tag replaces the first through the setter; the nested messages are not
      // merged.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.sequence(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.stat(MessageStat.ADAPTER.decode(reader)); break;
          // Unrecognized tags are decoded by their wire type and stored, so they are written back
          // on encode.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when sequence or stat was missing from the input.
      return builder.build();
    }

    @Override
    public final MessageStatBySeq redact(MessageStatBySeq value) {
      MessageStatBySeq.Builder builder = value.newBuilder();
      builder.stat = MessageStat.ADAPTER.redact(builder.stat);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<MessageStatBySeq, MessageStatBySeq.Builder> {

    public Long sequence;

    public MessageStat stat;

    public Builder() {
    }

    public final MessageStatBySeq.Builder sequence(Long sequence) {
      this.sequence = sequence;
      return this;
    }

    public final MessageStatBySeq.Builder stat(MessageStat stat) {
      this.stat = stat;
      return this;
    }

    @Override
    public final MessageStatBySeq build() {
      // Both values are required; sequence 0 is accepted, only null is rejected.
      if (sequence == null
          || stat == null) {
        throw Internal.missingRequiredFields(
          sequence, "sequence",
          stat, "stat");
      }
      return new MessageStatBySeq(sequence, stat, super.buildUnknownFields());
    }
  }
}
