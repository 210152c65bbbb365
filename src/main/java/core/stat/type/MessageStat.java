/*
 * Holds an immutable pair of required counters, view and forward, each encoded as a fixed
 * four-byte protobuf field through the Wire runtime. Builder collects the values, and its build()
 * refuses to make a message with either one missing. The private adapter decodes tag by tag into a
 * Builder and encodes in tag order, with encodedSize counting the same bytes that encode writes.
 * MessageStatBySeq embeds this type through ADAPTER.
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

public final class MessageStat extends Message<MessageStat, MessageStat.Builder> {
  public static final ProtoAdapter<MessageStat> ADAPTER = new ProtoAdapter_MessageStat();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_VIEW = 0;

  public static final Integer DEFAULT_FORWARD = 0;

  /**
   * FIXED32 writes four bytes whatever the value, so this field always costs five bytes with its
   * key, negative numbers included.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED32",
      label = WireField.Label.REQUIRED
  )
  public final Integer view;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED32",
      label = WireField.Label.REQUIRED
  )
  public final Integer forward;

  public MessageStat(Integer view, Integer forward) {
    this(view, forward, ByteString.EMPTY);
  }

  /**
   * Stores the values unchecked; only Builder.build() enforces that both are non-null, and equals
   * and hashCode dereference them.
   */
  public MessageStat(Integer view, Integer forward, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.view = view;
    this.forward = forward;
  }

  @Override
  public final MessageStat.Builder newBuilder() {
    MessageStat.Builder builder = new MessageStat.Builder();
    builder.view = view;
    builder.forward = forward;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Unknown fields take part in equality, so equal counters with different preserved extra bytes
   * compare unequal.
   */
  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MessageStat)) return false;
    MessageStat o = (MessageStat) other;
    return unknownFields().equals(o.unknownFields())
        && view.equals(o.view)
        && forward.equals(o.forward);
  }

  @Override
  public final int hashCode() {
    // Zero in the cached field means not yet computed, so a hash that is really zero is computed
    // again on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + view.hashCode();
      result = result * 37 + forward.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    // The leading ", " of the first part is replaced by the header below, giving e.g.
    // MessageStat{view=3, forward=1}.
    StringBuilder builder = new StringBuilder();
    builder.append(", view=").append(view);
    builder.append(", forward=").append(forward);
    return builder.replace(0, 2, "MessageStat{").append('}').toString();
  }

  private static final class ProtoAdapter_MessageStat extends ProtoAdapter<MessageStat> {
    ProtoAdapter_MessageStat() {
      super(FieldEncoding.LENGTH_DELIMITED, MessageStat.class);
    }

    @Override
    public final int encodedSize(MessageStat value) {
      // Five bytes per counter: with no unknown fields every MessageStat encodes to exactly ten
      // bytes.
      return ProtoAdapter.FIXED32.encodedSizeWithTag(1, value.view)
          + ProtoAdapter.FIXED32.encodedSizeWithTag(2, value.forward)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MessageStat value) throws IOException {
      ProtoAdapter.FIXED32.encodeWithTag(writer, 1, value.view);
      ProtoAdapter.FIXED32.encodeWithTag(writer, 2, value.forward);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MessageStat decode(ProtoReader reader) throws IOException {
      MessageStat.Builder builder = new MessageStat.Builder();
      long token = reader.beginMessage();
      // Reads until nextTag returns -1; a repeated tag overwrites the earlier value through the
      // setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.view(ProtoAdapter.FIXED32.decode(reader)); break;
          case 2: builder.forward(ProtoAdapter.FIXED32.decode(reader)); break;
          // Unrecognized tags are decoded with the raw adapter for their wire type and kept, so
          // they survive a re-encode.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if either counter was absent from the input.
      return builder.build();
    }

    @Override
    public final MessageStat redact(MessageStat value) {
      MessageStat.Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<MessageStat, MessageStat.Builder> {

    public Integer view;

    public Integer forward;

    public Builder() {
    }

    public final MessageStat.Builder view(Integer view) {
      this.view = view;
      return this;
    }

    public final MessageStat.Builder forward(Integer forward) {
      this.forward = forward;
      return this;
    }

    @Override
    public final MessageStat build() {
      // Both fields are required, so a Builder filled with only view, for example, fails here and
      // lists forward as missing.
      if (view == null
          || forward == null) {
        throw Internal.missingRequiredFields(
          view, "view",
          forward, "forward");
      }
      return new MessageStat(view, forward, super.buildUnknownFields());
    }
  }
}
