/*
 * Immutable Wire protobuf message that pairs a required Timeline (tag 1) with a required int64
 * sequence number (tag 2). Instances come from Builder, whose build rejects absent fields, or from
 * the nested adapter. The adapter decodes tags in any order, keeps unrecognised fields as unknown
 * fields, and finishes through Builder.build, so wire input gets the same required-field check.
 * Encoding writes both fields in tag order and then the preserved unknown bytes.
 */
package core.comn.type;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class MessageRef extends Message<MessageRef, MessageRef.Builder> {
  public static final ProtoAdapter<MessageRef> ADAPTER = new ProtoAdapter_MessageRef();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  @WireField(
      tag = 1,
      adapter = "core.comn.type.Timeline#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Timeline timeline;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  public MessageRef(Timeline timeline, Long seq) {
    this(timeline, seq, ByteString.EMPTY);
  }

  public MessageRef(Timeline timeline, Long seq, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.timeline = timeline;
    this.seq = seq;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.timeline = timeline;
    builder.seq = seq;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof MessageRef)) {
      return false;
    }
    MessageRef o = (MessageRef) other;
    // Unknown fields take part in equality, so two refs with the same timeline and seq but
    // different unknown bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && timeline.equals(o.timeline)
        && seq.equals(o.seq);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a hash
    // that is exactly 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + timeline.hashCode();
      result = result * 37 + seq.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", timeline=").append(timeline);
    builder.append(", seq=").append(seq);
    // Each field is appended with a leading ", ", and the first two characters are then swapped
    // for the prefix, giving for example "MessageRef{timeline=..., seq=5}".
    return builder.replace(0, 2, "MessageRef{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MessageRef, Builder> {
    public Timeline timeline;

    public Long seq;

    public final Builder timeline(Timeline timeline) {
      this.timeline = timeline;
      return this;
    }

    public final Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public final MessageRef build() {
      // Both fields are REQUIRED, so a null in either one fails here, and the exception names each
      // missing field.
      if (timeline == null || seq == null) {
        throw Internal.missingRequiredFields(timeline, "timeline", seq, "seq");
      }
      return new MessageRef(timeline, seq, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MessageRef extends ProtoAdapter<MessageRef> {
    ProtoAdapter_MessageRef() {
      super(FieldEncoding.LENGTH_DELIMITED, MessageRef.class);
    }

    @Override
    public final int encodedSize(MessageRef value) {
      // This must equal the bytes that encode writes: the tagged, length-prefixed timeline, the
      // tagged varint seq, and the raw unknown-field bytes.
      return Timeline.ADAPTER.encodedSizeWithTag(1, value.timeline)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MessageRef value) throws IOException {
      Timeline.ADAPTER.encodeWithTag(writer, 1, value.timeline);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.seq);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MessageRef decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage bounds reading to this message's length; nextTag returns -1
      // once that length is used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.timeline(Timeline.ADAPTER.decode(reader));
            break;
          }
          case 2: {
            builder.seq(ProtoAdapter.INT64.decode(reader));
            break;
          }
          default: {
            // Unknown tags are decoded raw by their wire type and kept, so re-encoding this
            // message writes them back out.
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
    public final MessageRef redact(MessageRef value) {
      // Redaction keeps seq, passes the nested timeline through its own redact, and drops unknown
      // fields.
      Builder builder = value.newBuilder();
      builder.timeline = Timeline.ADAPTER.redact(builder.timeline);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
