/*
 * Immutable protobuf message holding a repeated list of InboxMsg entries at tag 1 and a required
 * boolean hasMore at tag 2. The Builder collects values, build() insists on hasMore, and the
 * constructor freezes the list. ADAPTER writes entries in list order, then hasMore, then retained
 * unknown fields, and decode reverses this by appending each tag-1 entry to the builder's list. An
 * empty list is valid and simply writes no tag-1 entries.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

public final class InboxMsgs extends Message<InboxMsgs, InboxMsgs.Builder> {
  public static final ProtoAdapter<InboxMsgs> ADAPTER = new ProtoAdapter_InboxMsgs();

  private static final long serialVersionUID = 0L;

  /**
   * Default for hasMore; build() never applies it, so hasMore must be set explicitly.
   */
  public static final Boolean DEFAULT_HASMORE = false;

  @WireField(
      tag = 1,
      adapter = "core.mems.type.InboxMsg#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<InboxMsg> msgs;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean hasMore;

  public InboxMsgs(List<InboxMsg> msgs, Boolean hasMore) {
    this(msgs, hasMore, ByteString.EMPTY);
  }

  public InboxMsgs(List<InboxMsg> msgs, Boolean hasMore, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The stored list is an immutable copy, so changes to the caller's list after construction do
    // not show through.
    this.msgs = Internal.immutableCopyOf("msgs", msgs);
    this.hasMore = hasMore;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final InboxMsgs.Builder newBuilder() {
    InboxMsgs.Builder builder = new InboxMsgs.Builder();
    // The builder gets its own copy so edits to it cannot reach this message's frozen list.
    builder.msgs = Internal.copyOf("msgs", msgs);
    builder.hasMore = hasMore;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgs)) return false;
    InboxMsgs o = (InboxMsgs) other;
    return unknownFields().equals(o.unknownFields())
        && msgs.equals(o.msgs)
        && hasMore.equals(o.hasMore);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + msgs.hashCode();
      result = result * 37 + hasMore.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty list is left out of the text, but hasMore is always appended, so replace(0, 2, ...)
    // always strips a leading ", "; for no entries and hasMore true the result is
    // InboxMsgs{hasMore=true}.
    if (!msgs.isEmpty()) builder.append(", msgs=").append(msgs);
    builder.append(", hasMore=").append(hasMore);
    return builder.replace(0, 2, "InboxMsgs{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<InboxMsgs, InboxMsgs.Builder> {
    public List<InboxMsg> msgs;

    public Boolean hasMore;

    public Builder() {
      // Starts with an empty mutable list because decode appends to it directly.
      msgs = Internal.newMutableList();
    }

    public final Builder msgs(List<InboxMsg> msgs) {
      // Rejects lists containing null; the list itself is then held by reference until build()
      // copies it.
      Internal.checkElementsNotNull(msgs);
      this.msgs = msgs;
      return this;
    }

    public final Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    @Override
    public final InboxMsgs build() {
      if (hasMore == null) {
        throw Internal.missingRequiredFields(hasMore, "hasMore");
      }
      return new InboxMsgs(msgs, hasMore, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_InboxMsgs extends ProtoAdapter<InboxMsgs> {
    ProtoAdapter_InboxMsgs() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgs.class);
    }

    @Override
    public final int encodedSize(InboxMsgs value) {
      // The repeated adapter sizes each entry with its own tag; hasMore at tag 2 adds one key byte
      // and one value byte.
      return InboxMsg.ADAPTER.asRepeated().encodedSizeWithTag(1, value.msgs)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, InboxMsgs value) throws IOException {
      InboxMsg.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.msgs);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final InboxMsgs decode(ProtoReader reader) throws IOException {
      InboxMsgs.Builder builder = new InboxMsgs.Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 occurrence adds one entry, keeping wire order, unlike the single fields,
          // which are overwritten.
          case 1: builder.msgs.add(InboxMsg.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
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
    public final InboxMsgs redact(InboxMsgs value) {
      InboxMsgs.Builder builder = value.newBuilder();
      // Each entry is redacted through InboxMsg's own adapter before the unknown fields are
      // dropped.
      Internal.redactElements(builder.msgs, InboxMsg.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
